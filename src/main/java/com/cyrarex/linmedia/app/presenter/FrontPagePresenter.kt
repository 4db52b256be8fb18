/*
 * Drives a front-page display from network data. It loads the primary navigation to find the home
 * category, then starts a repeating event-count poll that toggles the closings and weather alerts,
 * sets up ads and weather clicks, and loads headlines. A non-null first result initializes the
 * stories and starts a repeating reload. Each reload and each refresh goes through
 * getHeadlinesCallback, which updates the data, rebinds the open-story action and fetches breaking
 * news. setDisplay must run before initializeCurrentDisplay.
 */
package com.cyrarex.linmedia.app.presenter

import android.util.Log
import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.model.BreakingNewsModel
import com.cyrarex.linmedia.app.model.EventCountModel
import com.cyrarex.linmedia.app.model.HeadlinesModel
import com.cyrarex.linmedia.app.model.NavigationFlatModel
import com.cyrarex.linmedia.app.navigation.Screen
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.Callback
import com.cyrarex.linmedia.app.net.KotlinRequestSource
import com.cyrarex.linmedia.app.net.RequestSource
import com.cyrarex.linmedia.app.net.SyncHandle
import com.cyrarex.linmedia.app.net.SyncManager

class FrontPagePresenter : RequestSource, Presenter<FrontPageInterface> {
    /**
     * Supplies this presenter's Volley tag, so clearRequests cancels whatever was queued under
     * that tag.
     */
    private val delegate = KotlinRequestSource(FrontPagePresenter::class.java)

    var syncHandle: SyncHandle? = null
    var eventHandle: SyncHandle? = null

    /**
     * Read afresh on each headline result, while the alert poll and refresh listener keep the
     * display captured in initializeCurrentDisplay.
     */
    var frontPageDisplay: FrontPageInterface? = null
    val TAG = FrontPagePresenter::class.java.canonicalName

    override fun initializeWith(display: FrontPageInterface) {
        super.initializeWith(display)
    }

    override fun initializeCurrentDisplay() {
        val display = frontPageDisplay
        // With no display set, nothing is requested or polled.
        if (display == null) {
            return
        } else {

            ApiAccess.getPrimaryNavigation(this, object : Callback<NavigationFlatModel> {
                override fun run(navigation: NavigationFlatModel) {
                    // The ID arrives as text. toInt throws NumberFormatException if it isn't
                    // numeric; otherwise "12" becomes 12 and is passed back as a string to the ads
                    // and the callbacks.
                    val frontPageCategoryId = navigation.homeNavigationModel.categoryId.toInt()

                    // Polls the event counts every 300 s (SyncHandle counts seconds) and shows or hides each
                    // alert on every result, so an alert clears once its total drops back to zero.
                    eventHandle = SyncManager.registerNewAndRun(300L, Runnable {
                        ApiAccess.getEventCount(this@FrontPagePresenter, object : Callback<EventCountModel> {
                            override fun run(data: EventCountModel) {
                                if (data.closingCount.total > 0) {
                                    display.displayClosingsAlert()
                                } else {
                                    display.hideClosingsAlert()
                                }
                                if (data.weatherCount.total > 0) {
                                    display.displayWeatherAlert()
                                } else {
                                    display.hideWeatherAlert()
                                }
                            }
                        })
                    })


                    display.initializeAds(frontPageCategoryId.toString())
                    display.setWeatherClickListener { LinMediaApplication.navigateTo(Screen.WEATHER) }

                    ApiAccess.getHeadlines(this@FrontPagePresenter, object : Callback<HeadlinesModel> {
                        override fun run(stories: HeadlinesModel?) {
                            // A null result skips initialization and polling, but the refresh
                            // listener below is still installed, so a later refresh can load data.
                            if (stories != null) {
                                display.initializeWithStories(stories)

                                // Reloads call updateData through getHeadlinesCallback, never
                                // initializeWithStories.
                                syncHandle = SyncManager.registerNewAndRun(300L, Runnable {
                                    ApiAccess.getHeadlines(this@FrontPagePresenter,
                                            getHeadlinesCallback(frontPageCategoryId.toString()),
                                            frontPageCategoryId)
                                })
                            }

                            display.setRefreshListener {
                                val callback = getHeadlinesCallback(frontPageCategoryId.toString())
                                // Wraps the shared callback so notifyRefreshComplete runs only
                                // after the new headlines were applied.
                                val callbackFcn: (HeadlinesModel) -> Unit = {
                                    data ->
                                    callback.run(data)
                                    display.notifyRefreshComplete()
                                }
                                ApiAccess.getHeadlines(this@FrontPagePresenter, Callback(callbackFcn),
                                        frontPageCategoryId)
                            }
                        }
                    }, frontPageCategoryId)
                }
            })
        }
    }

    /**
     * Shared by polled and manual reloads. categoryId goes to updateData, while an opened story
     * uses its own category.
     */
    fun getHeadlinesCallback(categoryId: String) : Callback<HeadlinesModel> {
        return object : Callback<HeadlinesModel> {
            override fun run(stories: HeadlinesModel?) {
                // Called even for a null result.
                frontPageDisplay?.updateData(stories, categoryId)

                // Rebound on every result so a tapped position indexes the list from the latest
                // load.
                frontPageDisplay?.setOpenStoryListener {
                    position ->
                    if (stories != null && stories.storyList != null && position < stories.storyList.size) {
                        val storyCategoryId = stories.storyList[position].categoryId.toString()
                        val storyId = stories.storyList[position].guid
                        LinMediaApplication.navigateTo(Screen.STORY(storyCategoryId, storyId))
                    } else {
                        // A missing list or a position past its end is logged, not thrown.
                        Log.e(TAG, "Attempted to open story with no valid story list!?!")
                    }
                }


                // Breaking news is merged with these headlines, so it is fetched only after a
                // non-null result, and a null breaking result leaves the display unchanged.
                if (stories != null) {
                    ApiAccess.getBreaking(this@FrontPagePresenter, object : Callback<BreakingNewsModel> {
                        override fun run(breaking: BreakingNewsModel?) {
                            if (breaking != null) {
                                frontPageDisplay?.updateBreaking(stories, breaking)
                            }
                        }
                    })
                }
            }
        }
    }

    override fun setDisplay(display: FrontPageInterface) {
        frontPageDisplay = display
    }

    override fun clearRequests() {
        delegate.clearRequests()
    }

    override fun getVolleyTag() : String? {
        return delegate.getVolleyTag()
    }
}
