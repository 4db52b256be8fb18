/*
 * Volley JSON request that decodes the response body with the charset from its headers and parses
 * it with Gson, succeeding only when the top level is a JSON object. Before parsing, the optional
 * callback sees the raw response; a 5 s timeout with up to three retries is set at construction.
 */
package com.cyrarex.linmedia.app.rnet

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonRequest
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

import java.io.UnsupportedEncodingException

class RnetRequest(
    method: Int,
    url: String,
    jsonRequest: JsonObject?,
    val networkResponseCallback: ((NetworkResponse) -> Unit)?,
    listener: Response.Listener<JsonObject>,
    errorListener: Response.ErrorListener
): JsonRequest<JsonObject>(method, url, jsonRequest?.toString(), listener, errorListener) {
    companion object {
        private val jsonParser = JsonParser()
    }

    private val TAG = RnetRequest::class.java.canonicalName
    private val MAX_NUM_RETRIES = 3
    protected var cacheHit = false

    init {
        // With multiplier 1.0 Volley doubles the timeout per retry: 5000, 10000, 20000, then 40000
        // ms.
        retryPolicy = DefaultRetryPolicy(5000, MAX_NUM_RETRIES, 1.0f)
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JsonObject> {
        val cacheHit = cacheHit
        return try {

            // Runs on Volley's worker thread before parsing, so it sees the response even when
            // parsing then fails.
            networkResponseCallback?.invoke(response)

            // Decoding by charset name reports an unknown charset as UnsupportedEncodingException
            val jsonString = java.lang.String(
                response.data,
                HttpHeaderParser.parseCharset(response.headers)
            ).toString()
            val jelement = jsonParser.parse(jsonString)
            if (jelement.isJsonObject) {
                Response.success(
                    jelement.asJsonObject,
                    HttpHeaderParser.parseCacheHeaders(response)
                )
            } else {
                // Valid JSON that is an array or primitive is rejected the same way as malformed
                // text.
                Response.error(ParseError())
            }
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        } catch (e: JsonParseException) {
            Response.error(ParseError(e))
        }
    }

}
