package com.cyrarex.linmedia.app.presenter

import com.cyrarex.linmedia.app.model.BreakingNewsModel
import com.cyrarex.linmedia.app.model.HeadlinesModel

/**
 * Interface for a Front Page Display
 */
interface FrontPageInterface {
    /**
     * Hook for an activity to provide a "bypass" action when weather alerts are clicked
     * @param listener the listener to override the default behavior
     */
    fun setWeatherClickListener(listener: () -> Unit)

    /**
     * Hook for an activity to provide a "when refreshing" action when refresh is requested
     * @param listener the listener to override the default behavior
     */
    fun setRefreshListener(listener: () -> Unit)

    /**
     * Hook for an activity to provide an action that opens the story at a given position
     * @param listener the listener to override the default behavior
     */
    fun setOpenStoryListener(listener: (Int) -> Unit)

    /**
     * Initializes with a given story model
     * @param storyModel The story model to initialize with
     */
    fun initializeWithStories(storyModel: HeadlinesModel?)

    /**
     * Initializes ads for the given category ID
     * @param categoryId The category ID for this front page
     */
    fun initializeAds(categoryId: String)

    /**
     * Initializes based on the currently given network data
     * @param storyModel The story data to use to set up the display
     * @param categoryId The category ID for this front page
     */
    fun updateData(storyModel: HeadlinesModel?, categoryId: String)

    /**
     * Updates breaking news based on the current headlines and breaking news data
     * @param destination the current headlines
     * @param breaking the currently available breaking news data
     */
    fun updateBreaking(destination: HeadlinesModel, breaking: BreakingNewsModel?)

    /**
     * Interface to tell a UI Component that a refresh is complete
     */
    fun notifyRefreshComplete()

    /**
     * Interface to tell a UI Component to hide closings alert
     */
    fun hideClosingsAlert()

    /**
     * Interface to tell a UI Component to hide the weather alert
     */
    fun hideWeatherAlert()

    /**
     * Interface to tell a UI Component to display the closings alert
     */
    fun displayClosingsAlert()

    /**
     * Interface to tell a UI Component to display the weather alert
     */
    fun displayWeatherAlert()
}
