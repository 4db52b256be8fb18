/*
 * Builds network endpoints that share the NetworkCache of the Rapi they come from; story and
 * category make a new endpoint on each call, while navigation is built once on first use.
 */
package com.cyrarex.linmedia.app.rnet

import com.cyrarex.linmedia.app.model.HeadlinesModel
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface
import com.cyrarex.linmedia.app.rnet.endpoint.ArticleEndpoint
import com.cyrarex.linmedia.app.rnet.endpoint.CategoryEndpoint
import com.cyrarex.linmedia.app.rnet.endpoint.NavigationEndpoint
import com.cyrarex.linmedia.app.rnet.endpoint.NetEndpoint

open class Rapi {

    companion object {
        private val instance: Rapi by lazy { Rapi() }
        /**
         * Returns the lazily built shared instance; a direct constructor call makes a separate
         * Rapi with its own cache.
         */
        operator fun invoke(): Rapi {return instance }
    }

    private val cache: NetworkCache = NetworkCache()

    val navigation by lazy { NavigationEndpoint(cache) }

    @Suppress("UNCHECKED_CAST")
    fun story(categoryId: String, guid: String): NetEndpoint<ArticleInterface> {
        return ArticleEndpoint(categoryId, guid, cache) as NetEndpoint<ArticleInterface>
    }

    @Suppress("UNCHECKED_CAST")
    fun category(categoryId: String): NetEndpoint<HeadlinesModel> {
        return CategoryEndpoint(categoryId, cache) as NetEndpoint<HeadlinesModel>
    }
}
