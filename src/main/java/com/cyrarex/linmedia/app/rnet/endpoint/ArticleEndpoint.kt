/*
 * Fetches one article from an API path built from a category id and a guid. It then turns the JSON
 * into a story or a blog post model, chosen by the payload's "type" field. It plugs into
 * NetEndpoint by overriding the cache lifetimes, the URL and the JSON conversion, while
 * NetEndpoint handles caching, the request and callback delivery.
 */
package com.cyrarex.linmedia.app.rnet.endpoint

import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface
import com.cyrarex.linmedia.app.model.storyblog.BlogModel
import com.cyrarex.linmedia.app.model.storyblog.SingleStoryModel
import com.cyrarex.linmedia.app.rnet.NetworkCache

open class ArticleEndpoint(val categoryId: String,
                           val guid: String,
                           cache: NetworkCache):
        NetEndpoint<ArticleInterface>(cache, ArticleInterface::class.java) {
    private val TAG = ArticleEndpoint::class.java.canonicalName

    override val softTtl get() = ttlMinutes(3)

    override val hardTtl get() = ttlMinutes(5)

    override val url get() = "/get/$categoryId/$guid"

    /**
     * Returning null on a missing object, an unknown type or a parse error makes NetEndpoint skip
     * the callback rather than deliver anything.
     */
    override fun <U> jsonToObject(jsonElement: JsonElement?, clazz: Class<U>): U? {
        val jsonObject: JsonObject? = jsonElement?.asJsonObject

        if (jsonObject == null) {
            Log.e(TAG, "Unknown json object response to article request to url: $url")
            return null
        }

        try {
            when (jsonObject.get("type").asString) {
                "story" -> {
                    val tresponse = gson.fromJson(jsonObject.get("story"), SingleStoryModel::class.java)

                    // The endpoint's category is stamped onto the model: stories take it as an Int
                    // via toInt, and blog posts take the raw string.
                    tresponse.categoryId = categoryId.toInt()

                    return tresponse as U?
                }
                "blog_post" -> {
                    val tresponse = gson.fromJson(jsonObject.get("post"), BlogModel::class.java)
                    tresponse.setCategoryId(categoryId)
                    return tresponse as U?
                }
                else -> {
                    Log.e(TAG, "Unknown type in getArticleDetail callback handler: \"" + jsonObject.get("type").asString + "\"")
                    return null
                }
            }
        } catch (jpe: JsonParseException) {
            Log.e(TAG, "Error parsing article JSON", jpe)
            return null
        }

    }
}
