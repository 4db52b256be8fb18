/*
 * Declares a story lookup by URL and date string that passes its result, which may be null, to a
 * callback.
 */
package com.cyrarex.linmedia.app.presenter

import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface

interface StoryProvider {
    fun withStory(storyUrl: String, dateString: String, callback: (ArticleInterface?) -> Unit)
}
