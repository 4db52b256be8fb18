package com.cyrarex.linmedia.app.presenter

import com.cyrarex.linmedia.app.model.videostream.StreamModel

/**
 * Interface used by LiveStreamPresenter to send data and instructions to the display
 */
interface LiveStreamInterface {
    /**
     * Sends the stream data to the display
     */
    fun initializeWithStream(stream: StreamModel)

    /**
     * Sets a placeholder URL to the display to be displayed until the video is ready
     */
    fun setPreviewUrl(url: String)

    /**
     * Sets the listener to be run when the user clicks the big video player
     */
    fun setVideoClickListener(listener: () -> Unit)
}
