package com.cyrarex.linmedia.app.presenter

import com.cyrarex.linmedia.app.model.GalleryModel

/**
 * Interface for a Gallery Display
 */
interface GalleryInterface {
    /**
     * Hook for an activity to provide an extra action when the scrollable is scrolled (e.g. updating the index text)
     * @param listener the listener to override the default behavior
     */
    fun setScrollListener(listener: (Int) -> Unit)

    /**
     * Hook for an activity to provide an extra action when using Photo Viewer buttons
     * @param listener the listener to override the default behavior
     */
    fun setIndexListener(listener: (Int) -> Unit)

    /**
     * Initializes display with the given gallery, at the given index with the given count
     * @param categoryId the category ID for this gallery (for nav back/share button)
     * @param storyId the story ID for this gallery (for nav back button)
     * @param gallery the gallery model to initialize with
     * @param index the index to start at
     * @param count the number of photos in this gallery
     */
    fun initializeWithData(categoryId: String, storyId: String, gallery: GalleryModel, index: Int, count: Int)
}
