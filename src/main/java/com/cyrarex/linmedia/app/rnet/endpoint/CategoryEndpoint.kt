/*
 * Fetches the headline list for one category, fresh for 300 seconds and cached for up to 432000
 * seconds (five days).
 */
package com.cyrarex.linmedia.app.rnet.endpoint

import com.cyrarex.linmedia.app.model.HeadlinesModel
import com.cyrarex.linmedia.app.rnet.NetworkCache

class CategoryEndpoint(val categoryId: String,
                       cache: NetworkCache) :
        NetEndpoint<HeadlinesModel>(cache, HeadlinesModel::class.java) {
    override val softTtl get() = ttlMinutes(5)

    override val hardTtl get() = ttlDays(5)

    override val url get() = "/get/$categoryId"

    /**
     * Copies the list's categoryId onto every story on each delivery, cached or network; a null
     * storyList is skipped.
     */
    override fun processResponse(data: HeadlinesModel) {
        if (data.storyList != null) {
            for (storyModel in data.storyList) {
                storyModel.categoryId = data.categoryId
            }
        }
    }
}
