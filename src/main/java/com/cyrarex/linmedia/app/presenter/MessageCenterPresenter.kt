/*
 * Builds the message center list from the Urban Airship inbox. initializeCurrentDisplay deletes
 * messages older than two days and asks the inbox to fetch. It then registers a sync that compares
 * message ids to find new ones. addMessages loads the primary navigation and drops messages with
 * no deep_link, or whose category is missing from the navigation. It wraps story links in
 * ArticleHolder, with stories fetched through a caching provider, and wraps other links in
 * DeeplinkHolder. Each holder handles its image, click navigation, read state and dismissal.
 * setDisplay must run before initializeCurrentDisplay, which otherwise returns at once; cleanup
 * unregisters the sync.
 */
package com.cyrarex.linmedia.app.presenter

import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import com.android.volley.Response
import com.android.volley.toolbox.NetworkImageView
import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.User
import com.cyrarex.linmedia.app.model.NavigationFlatModel
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface
import com.cyrarex.linmedia.app.model.storyblog.BaseStoryModel
import com.cyrarex.linmedia.app.navigation.CategoryIdable
import com.cyrarex.linmedia.app.navigation.GalleryLocation
import com.cyrarex.linmedia.app.navigation.HomeLocation
import com.cyrarex.linmedia.app.navigation.Location
import com.cyrarex.linmedia.app.navigation.MoreLocation
import com.cyrarex.linmedia.app.navigation.NetLocation
import com.cyrarex.linmedia.app.navigation.Screen
import com.cyrarex.linmedia.app.navigation.WeatherLocation
import com.cyrarex.linmedia.app.navigation.location.AboutLocation
import com.cyrarex.linmedia.app.navigation.location.BlogLocation
import com.cyrarex.linmedia.app.navigation.location.CategoryLocation
import com.cyrarex.linmedia.app.navigation.location.ClosingsLocation
import com.cyrarex.linmedia.app.navigation.location.LiveStreamLocation
import com.cyrarex.linmedia.app.navigation.location.MessageCenterLocation
import com.cyrarex.linmedia.app.navigation.location.RadarLocation
import com.cyrarex.linmedia.app.navigation.location.SettingsLocation
import com.cyrarex.linmedia.app.navigation.location.StoryLocation
import com.cyrarex.linmedia.app.navigation.location.TrafficLocation
import com.cyrarex.linmedia.app.navigation.location.WeatherAlertsLocation
import com.cyrarex.linmedia.app.navigation.location.WebLocation
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.Callback
import com.cyrarex.linmedia.app.net.ImageCache
import com.cyrarex.linmedia.app.net.KotlinRequestSource
import com.cyrarex.linmedia.app.net.RequestSource
import com.cyrarex.linmedia.app.net.SyncHandle
import com.cyrarex.linmedia.app.net.SyncManager
import com.urbanairship.UAirship
import com.urbanairship.richpush.RichPushMessage

/**
 * The RequestSource role is delegated to KotlinRequestSource, so this presenter is passed as the
 * request source to every ApiAccess call it makes.
 */
class MessageCenterPresenter : RequestSource by KotlinRequestSource(MessageCenterPresenter::class.java), Presenter<MessageCenterInterface> {

    /**
     * 1000 * 60 * 60 * 24 * 2 = 172,800,000 ms, the age beyond which inbox messages are deleted on
     * initialization.
     */
    private val TWO_DAYS_IN_MILLIS = 1000L * 60 * 60 * 24 * 2

    /**
     * Handed to the display by initializeCurrentDisplay. It is cleared at each initialization, and
     * dismissed holders remove themselves from it.
     */
    private val completeArticles = ArrayList<ArticleAccess>()

    // Caches fetched stories by guid; failed lookups are remembered as EMPTY_STORY
    internal val storyProvider: StoryProvider by lazy {
        object : StoryProvider {
            /**
             * Sentinel stored for guids whose fetch failed. withStory compares against it by
             * reference, so a failed guid answers null from the cache instead of requesting again.
             */
            val EMPTY_STORY = object : BaseStoryModel(null) {
                override fun getVideo(): String? {
                    return null
                }

                override fun getLowVideo(): String? {
                    return null
                }

                override fun getHighVideo(): String? {
                    return null
                }
            }
            val cachedStories = HashMap<String, ArticleInterface>()
            /**
             * A cache hit calls back at once, with null for the sentinel. A miss requests the
             * detail and caches either the story or EMPTY_STORY before calling back.
             */
            override fun withStory(categoryId: String, guid: String, callback: (ArticleInterface?) -> Unit) {
                val cached = cachedStories[guid]

                if (cached != null) {
                    if (cached != EMPTY_STORY) {
                        callback(cached)
                    } else {
                        callback(null)
                    }
                } else {
                    ApiAccess.getStoryDetail(this@MessageCenterPresenter, categoryId, guid, Callback { it : BaseStoryModel ->
                        cachedStories[guid] = it
                        callback(it)
                    },
                            Response.ErrorListener {
                                cachedStories[guid] = EMPTY_STORY
                                callback(null)
                            })
                }
            }
        }
    }

    /**
     * Row model the message display works with; DeeplinkHolder and ArticleHolder implement it, and
     * both map read state and dismissal onto the underlying inbox message.
     */
    interface ArticleAccess {
        val title : String

        val storyAbstract : String

        fun hasVideo() : Boolean

        fun hasImage() : Boolean

        fun loadImageInto(imageView : NetworkImageView?)

        fun onClick()

        fun onDismiss()

        fun isRead() : Boolean

        fun markRead(shouldBeRead:Boolean)

        fun sentTime() : Long

        fun messageId(): String
    }

    private var messageDisplay : MessageCenterInterface? = null

    private var syncHandle : SyncHandle? = null

    override fun initializeCurrentDisplay() {
        // Without a display set through setDisplay nothing is loaded and no sync is registered.
        val mci = messageDisplay ?: return
        completeArticles.clear()
        val currentTime = System.currentTimeMillis()
        val messages = UAirship.shared().inbox.messages

        // Strictly older than two days: a message sent 3 days ago gives 259,200,000 > 172,800,000
        // and is deleted, while one sent exactly 172,800,000 ms ago stays.
        messages.filter { currentTime - it.sentDateMS > TWO_DAYS_IN_MILLIS }.forEach { it.delete() }

        // Read again after the deletions, so the baseline of known messages excludes the ones just
        // removed; the sync below diffs against this list.
        var knownMessages = UAirship.shared().inbox.messages
        UAirship.shared().inbox.fetchMessages()

        // The list is shown before any message is added; rows arrive later through addStory once
        // the navigation and story requests answer.
        mci.displayMessages(completeArticles)

        // On each tick, messages whose id is not in knownMessages are added. The baseline is
        // replaced only when something new was found, and a fetch is then requested so a later
        // tick can see server changes.
        syncHandle = SyncManager.registerNew(90) {
            val currentStories = UAirship.shared().inbox.messages
            val newMessages = currentStories.filter { got -> knownMessages.none { got.messageId == it.messageId } }
            if (newMessages.size > 0) {
                addMessages(mci, newMessages)
                knownMessages = currentStories
            }

            UAirship.shared().inbox.fetchMessages()
        }

        // Adds the initial batch after the sync is registered, using the list read before the
        // first fetch.
        addMessages(mci, knownMessages)
    }

    fun RichPushMessage.getDeeplinkLocation() : Location? {
        val dl = extras.getString("deep_link") ?: return null

        var link = dl

        val uri = Uri.parse(dl)

        if (uri != null) {
            val host = uri.host
            val path = uri.path

            if (host != null && path != null) {
                link = host + path
            }
        }

        if (link.isNotEmpty() && link[0] == '/') {
            link = link.substring(1)
        }

        return NetLocation.getLocationFromLink(link)
    }

    private fun addMessages(display: MessageCenterInterface, messages: List<RichPushMessage>) {
        // All filtering needs the primary navigation, so the whole loop runs inside its callback;
        // messages without a deep_link, or with an empty one, are skipped.
        ApiAccess.getPrimaryNavigation(this@MessageCenterPresenter, Callback { navigationModel ->
            for (m in messages) {
                val deepLink: String = m.extras.getString("deep_link") ?: continue

                if (deepLink.length > 0) {

                    if (deepLink[0] == '/') {
                        val actualLink = deepLink.substring(1)
                    }


                    // If User records this message's mg_push_id as visited, the message is marked
                    // read and the entry deleted, so the record is consumed once. Messages without
                    // that id stay as they are.
                    fun RichPushMessage.markReadIfVisited() {
                        val pushId: String? = extras.getString("mg_push_id")
                        var isRead: Boolean = false

                        if (pushId != null) {
                            isRead = User.pushNotificationVisited(pushId)
                        }

                        if (isRead) {
                            markRead()
                            User.deleteNotificationEntry(pushId)
                        }
                    }

                    m.markReadIfVisited()

                    val receivedTimeStamp = m.sentDateMS

                    val linkLocation = m.getDeeplinkLocation()

                    // Skip links into categories the navigation no longer contains
                    if (linkLocation is CategoryIdable && !TextUtils.isEmpty(linkLocation.categoryId)) {
                        val categoryId = linkLocation.categoryId

                        val category = navigationModel.getCategoryById(categoryId)

                        if (category == null) {
                            continue
                        }
                    }

                    // Story links without a category are dropped. When the story lookup returns
                    // null, including a cached failure, the message is not shown.
                    if (linkLocation is StoryLocation) {
                        val categoryId = linkLocation.categoryId ?: continue
                        val storyId = linkLocation.storyId

                        storyProvider.withStory(categoryId, storyId) {
                            if (it != null) {
                                val promotedStory = ArticleHolder(m, it)
                                display.addStory(promotedStory)
                            }
                        }
                    } else {
                        // Every other location, including a null one from an unparsable link,
                        // becomes a plain deep-link row.
                        val promotedStory = DeeplinkHolder(m)
                        display.addStory(promotedStory)
                    }
                }
            }
        })

    }

    /**
     * Returns true when it set a local drawable or started a navigation request for a category
     * image. Such a request can still find no category and leave the view unchanged. It returns
     * false for message center, more and unlisted location types, so the caller falls back to an
     * icon.
     */
    private fun loadImageForLocation(location : Location, imageView: NetworkImageView) : Boolean {
        val setImage = fun(imageView: NetworkImageView, imageLink: String) {
            imageView.setImageUrl(imageLink, ImageCache.getDefaultImageLoader())
        }

        val context = LinMediaApplication.getInstance().applicationContext

        // Does nothing when the navigation has no category with that id.
        val setCategoryImage = fun(imageView : NetworkImageView, navigationModel: NavigationFlatModel, categoryId: String?) {
            val category = navigationModel.getCategoryById(categoryId)

            if (category != null) {
                val link = category.image
                setImage(imageView, link)
            }
        }

        if (location is AboutLocation) {
            imageView.background = ContextCompat.getDrawable(
                    context, R.drawable.about_gray)
        } else if (location is CategoryLocation) {
            ApiAccess.getPrimaryNavigation(this@MessageCenterPresenter, Callback { setCategoryImage(imageView, it, location.categoryId) })
        } else if (location is SettingsLocation) {
            imageView.background = ContextCompat.getDrawable(
                    context, R.drawable.settings_gray)
        } else if (location is BlogLocation) {
            ApiAccess.getPrimaryNavigation(this@MessageCenterPresenter, Callback { setCategoryImage(imageView, it, location.categoryId) })
        } else if (location is ClosingsLocation) {
            ApiAccess.getPrimaryNavigation(this@MessageCenterPresenter, Callback { it.closingsCategory?.let { setImage(imageView, it.image) } })
        } else if (location is GalleryLocation) {
            ApiAccess.getPrimaryNavigation(this@MessageCenterPresenter, Callback { setCategoryImage(imageView, it, location.categoryId) })
        } else if (location is HomeLocation) {
            imageView.background = ContextCompat.getDrawable(
                    context, R.drawable.icon)
        } else if (location is LiveStreamLocation) {
            ApiAccess.getPrimaryNavigation(this@MessageCenterPresenter, Callback { setCategoryImage(imageView, it, location.categoryId) })
        } else if (location is MessageCenterLocation || location is MoreLocation) {
            return false
        } else if (location is RadarLocation) {
            ApiAccess.getPrimaryNavigation(this@MessageCenterPresenter, Callback { setCategoryImage(imageView, it, location.categoryId) })
        } else if (location is TrafficLocation) {
            ApiAccess.getPrimaryNavigation(this@MessageCenterPresenter, Callback { setCategoryImage(imageView, it, location.categoryId) })
        } else if (location is WeatherAlertsLocation) {
            ApiAccess.getPrimaryNavigation(this@MessageCenterPresenter, Callback {  it.weatherAlertsCategory?.let {setImage(imageView, it.image) } })
        } else if (location is WeatherLocation) {
            ApiAccess.getPrimaryNavigation(this@MessageCenterPresenter, Callback {  it.weatherLandingCategory?.let {setImage(imageView, it.image) } })
        } else if (location is WebLocation) {
            ApiAccess.getPrimaryNavigation(this@MessageCenterPresenter, Callback { setCategoryImage(imageView, it, location.categoryId) })
        } else {
            return false
        }

        return true
    }

    /**
     * Weather locations get the weather icon; every other location gets the app icon.
     */
    private fun getIconFromLocation(location: Location) : Drawable {
        val context = LinMediaApplication.getInstance().applicationContext

        if (location is WeatherLocation) {
            return ContextCompat.getDrawable(context, R.drawable.icon_weather)
        }

        return ContextCompat.getDrawable(context, R.drawable.icon)
    }

    /**
     * Row for a deep link that is not a story: the title comes from the push message, and the
     * image is chosen from the link's location type.
     */
    inner class DeeplinkHolder(val message : RichPushMessage) : ArticleAccess {
        override val title: String
            get() = message.title

        override val storyAbstract : String
            get() = "This is the abstract for a deep link"

        override fun hasVideo(): Boolean {
            return false
        }

        override fun hasImage(): Boolean {
            return true
        }

        override fun loadImageInto(imageView: NetworkImageView?) {
            if (imageView != null) {
                // Clearing the URL first drops any image from an earlier binding of the same view
                // before a drawable or new URL is applied.
                imageView.setImageUrl(null, ImageCache.getDefaultImageLoader())
            }

            val context = LinMediaApplication.getInstance().applicationContext

            val linkLocation = message.getDeeplinkLocation()

            var loadingSuccess = false

            if (linkLocation != null && imageView != null) {
                loadingSuccess = loadImageForLocation(linkLocation, imageView)
            }

            if (!loadingSuccess) {
                // Fallback when no image could be set: the location's own icon, or the app icon
                // when the link did not parse.
                val iconId = if (linkLocation != null) linkLocation.getIconId() else R.drawable.icon

                if (imageView != null) {
                    imageView.background = ContextCompat.getDrawable(context, iconId)
                }
            }
        }

        override fun isRead() : Boolean{
            return message.isRead
        }

        override fun markRead(shouldBeRead: Boolean) {
            if (shouldBeRead) {
                message.markRead()
            } else {
                message.markUnread()
            }
        }

        override fun onClick() {
            // Marked read even when the link gives no location, in which case no navigation
            // happens.
            message.markRead()

            val location = message.getDeeplinkLocation()

            if (location != null) {
                LinMediaApplication.navigateTo(location)
            }

        }

        override fun onDismiss() {
            // Deletes from the inbox first, then removes the row locally and from the display, and
            // only then notifies the display of the change.
            UAirship.shared().inbox.deleteMessages(setOf(message.messageId))
            completeArticles.remove(this)
            messageDisplay?.removeStory(this)

            messageDisplay?.notifyDatasetChanged()
        }

        override fun sentTime(): Long {
            return message.sentDateMS
        }

        override fun messageId(): String  = message.messageId
    }

    /**
     * Row for a story deep link: title, abstract, video flag and image come from the fetched
     * story, while read state and time come from the push message.
     */
    open inner class ArticleHolder(val message : RichPushMessage, val story : ArticleInterface) : ArticleAccess {
        override val title: String
            get() = story.title

        override val storyAbstract : String
            get() = story.storyAbstract

        override fun hasVideo() : Boolean {
            return !TextUtils.isEmpty(story.video)
        }

        override fun hasImage() : Boolean {
            return !TextUtils.isEmpty(story.image.url)
        }

        override fun loadImageInto(imageView: NetworkImageView?) {
            imageView?.setImageUrl(story.image.url, ImageCache.getDefaultImageLoader())
        }

        override fun sentTime(): Long {
            return message.sentDateMS
        }

        override fun isRead() : Boolean{
            return message.isRead
        }

        override fun markRead(shouldBeRead: Boolean) {
            if (shouldBeRead) {
                message.markRead()
            } else {
                message.markUnread()
            }
        }

        override fun onClick() {
            message.markRead()
            // The story's categoryId is passed as its string form, together with its guid, to open
            // the story screen.
            LinMediaApplication.navigateTo(Screen.STORY(story.categoryId.toString(), story.guid))
        }

        override fun onDismiss() {
            // Same dismissal order as DeeplinkHolder: inbox deletion, local and display removal,
            // then notification.
            UAirship.shared().inbox.deleteMessages(setOf(message.messageId))
            completeArticles.remove(this)
            messageDisplay?.removeStory(this)

            messageDisplay?.notifyDatasetChanged()
        }

        override fun messageId(): String  = message.messageId
    }


    override fun setDisplay(display: MessageCenterInterface) {
        // Must be called before initializeCurrentDisplay; holders also use this reference to
        // remove themselves on dismiss.
        messageDisplay = display
    }

    /**
     * Cleans up the display and stops the sync; showing the screen again registers a new one.
     */
    fun cleanup() {
        messageDisplay?.cleanup()
        // Unregistering stops the inbox polling; a null handle means initialization never
        // registered one.
        syncHandle?.unregister()
    }
}
