package com.cyrarex.linmedia.app.presenter

import android.app.Activity
import android.text.TextUtils
import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.event.ActivityEvent
import com.cyrarex.linmedia.app.event.DisplayErrorEvent
import com.cyrarex.linmedia.app.model.videostream.StreamModel
import com.cyrarex.linmedia.app.model.videostream.StreamViewInfoModel
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.Callback
import com.cyrarex.linmedia.app.net.KotlinRequestSource
import com.cyrarex.linmedia.app.net.RequestSource
import com.cyrarex.linmedia.app.rnet.Rapi
import com.cyrarex.linmedia.app.rnet.SimpleSource
import com.cyrarex.linmedia.app.utils.Utilities

/**
 * The display is held by the presenter, so stream data can be re-sent to a new display through
 * initializeCurrentDisplay.
 */
class LiveStreamPresenter(val categoryId: String) : RequestSource by KotlinRequestSource(LiveStreamPresenter::class.java), Presenter<LiveStreamInterface> {

    private var liveStreamDisplay: LiveStreamInterface? = null

    init {
        // The callback here is empty, so the result of this fetch is not used; the display is only
        // filled by the request in initializeCurrentDisplay.
        ApiAccess.getStreamInfo(this, categoryId, Callback<StreamModel> {

        })
    }

    override fun initializeWith(display: LiveStreamInterface) {

        setDisplay(display)
        initializeCurrentDisplay()
    }

    override fun setDisplay(display: LiveStreamInterface) {

        liveStreamDisplay = display
    }

    /**
     * Does nothing until a display is set, and each call issues fresh requests rather than reusing
     * an earlier stream model.
     */
    override fun initializeCurrentDisplay() {

        liveStreamDisplay?.let { display ->

            Rapi()
                    .category("3421")
                    .once(SimpleSource(), { storyModel ->
                        val message = "i can haz story model" + storyModel;
                    })

            // Get the stream info from the API
            ApiAccess.getStreamInfo(this, categoryId, object : Callback<StreamModel> {

                override fun run(streamModel: StreamModel) {

                    // Send the streaming data to the display
                    display.initializeWithStream(streamModel)

                    // Streams with an Jalvilix model play by channel id; all others need a second
                    // request for the RTSP view info.
                    val jalvilixModel = streamModel.jalvilixModel
                    if (jalvilixModel != null) {

                        // Send the video click listener
                        display.setVideoClickListener {

                            // The click runs against whatever activity the application supplies at
                            // click time, not one captured when the listener was set.
                            LinMediaApplication.runWithActivity(object : ActivityEvent.ActivityCallback {
                                override fun runWithActivity(activity: Activity) {

                                    // Send an Intent to play the video
                                    Utilities.openJalvilixVideo(activity, jalvilixModel.channelId, streamModel.name)
                                }
                            })
                        }

                        // Get and send the preview image URl if it is there
                        jalvilixModel.previewLogoUrl?.let {
                            display.setPreviewUrl(it)
                        }
                    } else {
                        // The second request is keyed on account and event id from the first
                        // response, so it can only start after that response arrives.
                        ApiAccess.getLivestreamRTSP(this@LiveStreamPresenter, streamModel.accountId, streamModel.eventId, object : Callback<StreamViewInfoModel> {

                            override fun run(model: StreamViewInfoModel?) {

                                // Set the thumbnail image for the stream
                                model?.thumbnailUrl?.let {
                                    display.setPreviewUrl(it)
                                }

                                // The listener is set even when the model is null, in which case a
                                // click does nothing.
                                display.setVideoClickListener {

                                    model?.let {

                                        // Show an error if there is no RTSP URL, otherwise play the M3U8 URL
                                        if (TextUtils.isEmpty(it.rtspUrl)) {
                                            // A missing RTSP URL is treated as the stream being
                                            // unavailable, even though playback itself uses the
                                            // M3U8 URL.
                                            LinMediaApplication.postEvent(DisplayErrorEvent(R.string.stream_view_error_title, R.string.stream_view_error_message))
                                        } else {

                                            // Get the stream title. Default to the one from the second API if the one from the first API is blank.
                                            val streamTitle = (if (TextUtils.isEmpty(streamModel.name)) it.streamTitle else streamModel.name)

                                            LinMediaApplication.runWithActivity(object: ActivityEvent.ActivityCallback {
                                                override fun runWithActivity(activity: Activity) {

                                                    // Send an Intent to play the video
                                                    Utilities.openVideo(activity, it.m3u8Url, streamTitle, null)
                                                }
                                            })
                                        }
                                    }
                                }
                            }
                        })
                    }
                }
            })
        }
    }
}
