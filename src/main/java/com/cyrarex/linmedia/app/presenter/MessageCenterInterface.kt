package com.cyrarex.linmedia.app.presenter

/**
 * Interface used by MessageCenterPresenter to send message data to the display
 */
interface MessageCenterInterface {
    /**
     * Provides a list of objects that hold the ArticleModel Objects.
     * If the article is already loaded, the article includes the full articleModel otherwise it is only the articleId
     */
    fun displayMessages(articles: List<MessageCenterPresenter.ArticleAccess>)

    /**
     * Send up to date news event data to add an article to the display
     */
    fun addStory(articleAccess: MessageCenterPresenter.ArticleAccess)

    /**
     * Send up to date news event data to remove an article from the display
     */
    fun removeStory(articleAccess: MessageCenterPresenter.ArticleAccess)

    /**
     * Tells the display to refresh after the message list has changed.
     */
    fun notifyDatasetChanged()

    /**
     * Instructions for the display to clean itself up
     */
    fun cleanup()
}
