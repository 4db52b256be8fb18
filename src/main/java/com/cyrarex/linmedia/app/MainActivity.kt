/*
 * Hosts the app's main screen. It ties lifecycle callbacks to analytics and push SDKs, to an Otto
 * bus subscription and to a Navigator that owns screen navigation. On start it reads the launch
 * intent extras once, guarded by bundleConsumed, which survives recreation. From them it derives a
 * push type and data, then opens that push on a background thread or falls back to the settings or
 * home screen. Bus events from other objects drive navigation, message dialogs, permission
 * requests and the showing or hiding of the action bar, footer and spacers. Interstitial requests
 * are limited to one per hour, and the InterstitialInjector is serialized into the saved state and
 * reattached on create.
 */
package com.cyrarex.linmedia.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.TransactionTooLargeException
import android.support.v4.app.FragmentManager
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.Space
import android.widget.Toast

import com.adobe.mobile.Config
import com.comscore.analytics.comScore
import com.crittercism.app.Crittercism
import com.facebook.appevents.AppEventsLogger
import com.flurry.android.FlurryAgent
import com.google.android.gms.analytics.HitBuilders
import com.elvador.linonesdkandroid.LinOneBanner
import com.cyrarex.linmedia.app.ads.AdHelper
import com.cyrarex.linmedia.app.ads.InterstitialDisplay
import com.cyrarex.linmedia.app.ads.InterstitialInjector
import com.cyrarex.linmedia.app.event.ActivityEvent
import com.cyrarex.linmedia.app.event.BaseEvent
import com.cyrarex.linmedia.app.event.DeepLinkReceivedEvent
import com.cyrarex.linmedia.app.event.DialogEvent
import com.cyrarex.linmedia.app.event.DisplayErrorEvent
import com.cyrarex.linmedia.app.event.LocationNavigationEvent
import com.cyrarex.linmedia.app.event.LocationUpdateEvent
import com.cyrarex.linmedia.app.event.NavigateBackEvent
import com.cyrarex.linmedia.app.event.RequestPermissionEvent
import com.cyrarex.linmedia.app.event.SetNavHiddenEvent
import com.cyrarex.linmedia.app.event.SettingsSubmitEvent
import com.cyrarex.linmedia.app.model.NavigationFlatModel
import com.cyrarex.linmedia.app.navigation.BaseLocation
import com.cyrarex.linmedia.app.navigation.FooterNavigationBar
import com.cyrarex.linmedia.app.navigation.Navigator
import com.cyrarex.linmedia.app.navigation.Screen
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.Callback
import com.cyrarex.linmedia.app.net.CompositeAnalytics
import com.cyrarex.linmedia.app.net.KotlinRequestSource
import com.cyrarex.linmedia.app.net.RequestSource
import com.cyrarex.linmedia.app.util.PermissionUtility
import com.cyrarex.linmedia.app.util.UpdateHelper
import com.quantcast.measurement.service.QuantcastClient
import com.squareup.otto.Subscribe
import com.urbanairship.UAirship
import com.urbanairship.analytics.Analytics
import com.urbanairship.google.PlayServicesUtils

class MainActivity : LinActivity(), InterstitialDisplay, RequestSource by KotlinRequestSource(MainActivity::class.java) {
    /**
     * True once the intent extras have been processed. It is saved under PUSH_HANDLED, so a
     * recreated activity does not reopen the same push.
     */
    private var bundleConsumed: Boolean = false
    /**
     * Looked up from the top_ad_container id; every access below checks it for null first.
     */
    private var footerContainer: LinearLayout? = null
    private var footerNavigationBar: FooterNavigationBar? = null
    private var fromNotification = false
    /**
     * Volatile so that a write from a primary-navigation callback is seen by other threads.
     */
    @Volatile private var frontPageInitialized = false
    private var isActivityDestroyed = false
    private var isOpened = false
    /**
     * Shared by both bus-driven dialog handlers, so only one such dialog shows at a time; an event
     * that arrives while one is showing is dropped.
     */
    private var messageDialog: AlertDialog? = null

    /**
     * Bundle key under which the InterstitialInjector is saved and restored.
     */
    private val SERIALIZED_INJECTOR = "interstitialInjector"

    /**
     * Tracks whether the action bar and footer are shown. Starts true and guards every show and
     * hide call, so an animation is not replayed for a bar already in that state.
     */
    private var navigationShowing = true

    /**
     * Runnables queued until navModelAcquired runs them once; every access locks on the list
     * itself.
     */
    private val navLoadedListeners = ArrayList<Runnable>()

    /**
     * -1 means nothing tracked yet. The current time minus -1 is far above the throttle, so the
     * first call always passes.
     */
    private var lastInterstitialTrackingTime = -1L
    private var lastInterstitialTime = -1L
    /**
     * 3600 * 1000 = 3,600,000 ms, which is one hour between interstitial requests and between
     * tracking events.
     */
    private val interstitialThrottle = 3600 * 1000L

    /**
     * A var because onCreate may swap in the instance restored from the saved Bundle.
     */
    private var interstitialInjector = InterstitialInjector(this)
    private val permissionUtility = PermissionUtility()
    /**
     * Registered in onResume and unregistered in onPause.
     */
    private val channelIdUpdateReceiver = ChannelIdUpdateReceiver()

    /**
     * Receives the navigation listeners in onCreate and takes part in state save and restore.
     */
    val navigator = Navigator(this)




    /**
     * On app create ...
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so its views already exist when the base class
        // runs.
        setContentView(R.layout.activity_main)

        super.onCreate(savedInstanceState)
        // Static switch that turns on verbose logging for all support fragment managers.
        FragmentManager.enableDebugLogging(true)

        Crittercism.initialize(applicationContext, getString(R.string.crittercism_app_id))

        // The `as LinearLayout?` cast yields null when the id is missing but throws if the view
        // has another type.
        footerContainer = findViewById(R.id.top_ad_container) as LinearLayout?
        footerNavigationBar = findViewById(R.id.footer_navigation_bar_main) as FooterNavigationBar?

        // Give AdHelper this activity as its context
        AdHelper.setContext(this)

        // Initialize push notification default
        if (savedInstanceState != null)
            // Defaults to false when the key is absent, so extras are processed on a fresh start.
            bundleConsumed = savedInstanceState.getBoolean(PUSH_HANDLED, false)

        // Phones are locked to portrait; tablets keep any orientation.
        if (!User.isOnTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        Config.setContext(applicationContext)

        UpdateHelper.onTask(UpdateHelper.Action.DISPLAY_PUSH_PROMPT) { displayPushNotificationsPopup() }

        // The footer bar follows navigation changes only when the layout provides it.
        footerNavigationBar?.let { navigator.addNavigationListener(it) }

        if (savedInstanceState != null) {
            // `as?` yields null when the key is missing or holds another type, so the fresh
            // injector is kept in that case.
            val maybeInjector = savedInstanceState.getSerializable(SERIALIZED_INJECTOR) as? InterstitialInjector
            if (maybeInjector != null) {
                interstitialInjector = maybeInjector
                // The restored object came from the Bundle, not from the constructor above, so it
                // is pointed at this activity again.
                interstitialInjector.display = this
            }
        }

        // Added after the possible swap, so the listener is the injector actually in use.
        navigator.addNavigationListener(interstitialInjector)
        // Gets null on a fresh start.
        navigator.onRestoreInstanceState(savedInstanceState)

    }


    /**
     * On deep link

     * @param event
     */

    @Subscribe
    fun onDeeplink(event: DeepLinkReceivedEvent) {
        val action = event.action
        val data = event.data
        // The Boolean result is not used here.
        openPushNotification(action, data)
    }

    /**
     * Starts a new thread running OpenPushNotification on every call. It always returns true, so
     * onStart skips the default page whenever a push type exists.
     */
    private fun openPushNotification(pushType: String, pushData: String?): Boolean {
        fromNotification = true
        Crittercism.leaveBreadcrumb("Push notification of type: \"$pushType\"")
        val openPush = OpenPushNotification(this, pushData, pushType)
        val pushThread = Thread(openPush)
        pushThread.start()
        return true
    }
    private fun checkPushNotifications() {
        // Tablets clear the first-time flag here; on phones displayPushNotificationsPopup clears
        // it.
        if (User.isOnTablet())
            User.setIsNotFirstTime()

        displayPushNotificationsPopup()
    }


    /**
     *
     * Display error message from event bus.

     * @param dee Event sent over event bus by other objects.
     */

    @Subscribe
    fun displayErrorMessage(dee: DisplayErrorEvent) {
        // A second error while a dialog is showing is dropped, not queued.
        if (messageDialog != null && messageDialog!!.isShowing)
            return
        messageDialog = AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(dee.titleId))
                .setMessage(getString(dee.messageId))
                .setNeutralButton(R.string.ok, DisplayErrorMessageListener)
                .create()
        if (messageDialog != null)
            messageDialog!!.show()
    }


    /**
     * Same one-dialog rule as displayErrorMessage, but the OK listener is given the event.
     */
    @Subscribe
    fun displayDialogMessage(dialogEvent: DialogEvent) {
        if (messageDialog != null && messageDialog!!.isShowing)
            return

        messageDialog = AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(dialogEvent.titleId))
                .setMessage(getString(dialogEvent.messageId))
                .setNeutralButton(R.string.ok, DisplayDialogMessageListener(dialogEvent))
                .create()

        if (messageDialog != null)
            messageDialog!!.show()
    }

    @Subscribe
    fun handlePermissionEvent(event: RequestPermissionEvent) {
        permissionUtility.requestPermissions(this, event.permissions, event.explanationStringId, event.success, event.failure, event.promptType)
    }

    /**
     * Clears the first-time flag, so onStart takes the settings branch only on the first run.
     */
    private fun displayPushNotificationsPopup() {
        if (User.isFirstTime())
            User.setIsNotFirstTime()

        val eh = PushPromptOpened

        val appName = getString(R.string.app_name)
        val message = getString(R.string.allow_push_prompt, appName)
        val title = getString(R.string.allow_push_dialog_title)

        // Not stored in messageDialog, so the one-dialog check does not see it. It is not
        // cancelable, so the user must choose Yes or No.
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", PushPromptYesListener)
                .setNegativeButton("No", PushPromptNoListener)
                .show()
    }


    /**
     * Triggers actions when app is paused, such as unregistering the channel id receiver
     */

    override fun onPause() {
        super.onPause()
        comScore.onExitForeground()
        Config.pauseCollectingLifecycleData()
        // Paired with resumeTimer in onResume.
        interstitialInjector.pauseTimer()
        try {
            // A NullPointerException from unregistering is logged and ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(channelIdUpdateReceiver)
        } catch (npe: NullPointerException) {
            Log.d(TAG, "NPE removing broadcast receiver for UA", npe)
        }

    }

    /**
     * True for both null and the empty string.
     */
    fun isEmpty(text: String?): Boolean {
        return TextUtils.isEmpty(text)
    }


    /**
     * Starts the analytics sessions and handles any push or search passed in the intent
     */

    override fun onStart() {
        super.onStart()
        FlurryAgent.onStartSession(this, CompositeAnalytics.getFlurryKey())
        QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, null)
        Analytics.activityStarted(this)
        val apid = UAirship.shared().pushManager.channelId
        Log.i(TAG, "Urban Airship App APID start: " + apid)
        val t = LinMediaApplication.getInstance().getTracker()
        t.setScreenName("front-page:landing")
        t.send(HitBuilders.AppViewBuilder().build())
        // Paired with unregister in onStop, so bus events reach this activity only while it is
        // started.
        LinMediaApplication.getBus().register(this)
        try {
            // A TransactionTooLargeException from the Play Services check is logged, and start-up
            // continues.
            if (PlayServicesUtils.isGooglePlayStoreAvailable(this))
                PlayServicesUtils.handleAnyPlayServicesError(this)
        } catch (ttle: TransactionTooLargeException) {
            Log.e(TAG, "Error when attempting to connect UA to Play Services", ttle)
        }

        setHomeIcon()

        val pushBundle = intent.extras
        var showDefaultPage = true

        // If this is returning from a reconfig, push handled should be true
        if (pushBundle != null && !bundleConsumed) {
            // A "Message" extra is parsed as a URI: its host becomes the type and its path the
            // data, but only when no explicit type extra was given. For example, host forecast and
            // path /abc give type forecast and data /abc.
            val message = pushBundle.getString("Message", null)
            val searchQuery = pushBundle.getString("query")
            var pushType = pushBundle.getString(PUSH_TYPE, null)
            var pushData = pushBundle.getString(PUSH_DATA, null)

            if (message != null) {
                val actualMessage = message
                val uri = Uri.parse(actualMessage)

                val type = uri.host
                val data = uri.path

                if (pushType == null) {
                    pushType = type
                    pushData = data
                }

            }

            // Pushdata normally starts with a / so we remove it
            if (!isEmpty(pushData)) {
                // Drops the first character, so "/abc" becomes "abc".
                pushData = pushData.substring(1, pushData.length)
            }

            // If you do a search and don't just hit a specific topic, try to guess what
            // they want out of topic matching.

            if (isEmpty(pushType)) {
                // Keyword tables used to guess a topic from a search query when no push type was
                // supplied.
                val forecastDictionary = arrayOf("for cast", "cast", "weather", "forecast")
                val closingDictionary = arrayOf("closings", "school", "snow day", "closing")
                val alertsDictionary = arrayOf("alert", "weather alert")
                val trafficDictionary = arrayOf("traffic map", "traffic")
                val matchingDictionary = mapOf(Pair("forecast", forecastDictionary),
                        Pair("closings", closingDictionary),
                        Pair("wxalerts", alertsDictionary),
                        Pair("trafficmap", trafficDictionary))

                // Match to most likely topic. If one hasn't been found, generate a matching table.
                if (!isEmpty(searchQuery)) {
                    // Count how many words of each table occur in the query and see the most likely match
                    // i.e.'closings' will match the closings table
                    val priorityMap: MutableMap<String, Int> = HashMap<String, Int>()
                    // For each topic, this counts how many of its phrases appear in the query as
                    // case-sensitive substrings. For "weather alert", forecast scores 1
                    // ("weather") and wxalerts scores 2 ("alert" and "weather alert").
                    for ((key, value) in matchingDictionary) {
                        priorityMap.put(key, 0)

                        for (image in value) {
                            if (searchQuery.contains(image)) {
                                val oldValue = priorityMap[key]!!
                                priorityMap.put(key, oldValue + 1)
                            }
                        }
                    }

                    var bestPriority = 0
                    // Starts as the raw query, so a query that matches no phrase becomes the push
                    // type itself. On a tie, the strict > keeps whichever key the HashMap yields
                    // first.
                    var bestLabel = searchQuery

                    for ((key, value) in priorityMap) {
                        if (value > bestPriority) {
                            bestPriority = value
                            bestLabel = key
                        }
                    }

                    pushType = bestLabel
                }

            }

            Log.d(TAG, "pushData is " + pushData + ", pushType is " + pushType)

            // Flurry stuff
            if (!isEmpty(pushType)) {
                // An all-digit type is treated as an article id and logged with pushData as
                // l.articleId; any other type is logged as push_<type>.
                if (pushType.matches("\\d+".toRegex())) {
                    val articleData = HashMap<String, String>()
                    articleData.put("l.articleId", pushData)
                    FlurryAgent.logEvent("push_article", articleData)
                    Log.d(TAG, "flurry agent logging article push")
                } else {
                    FlurryAgent.logEvent("push_$pushType")
                    Log.d(TAG, "flurry agent logging non-article push")
                }
                com.adobe.mobile.Analytics.trackAction("Push", null)
            }

            if (!isEmpty(pushType)) {
                // openPushNotification always returns true, so the default page is skipped here.
                showDefaultPage = !openPushNotification(pushType, pushData)
            }

            // Set even when no type was found, so these extras are processed once per activity and
            // its saved state.
            bundleConsumed = true
        }

        // First-time users get the settings screen plus the push prompt. Others go home only when
        // the navigator has no back stack, so returning from the background keeps the current
        // screen.
        if (showDefaultPage) {
            Log.d(TAG, "getActionIfPushReceived() returned no story")
            if (User.isFirstTime()) {
                showSettingsIntroFragment()
                checkPushNotifications()
            } else {
                if (!navigator.hasBackStack()) {
                    navigator.restoreStackOrNavigateTo(Screen.HOME)
                }
            }
        }
    }

    override fun onStop() {
        // Clears requests tracked through the RequestSource delegate before the base class stops.
        clearRequests()
        super.onStop()
        FlurryAgent.onEndSession(this)
        QuantcastClient.activityStop()
        Analytics.activityStopped(this)

        LinMediaApplication.getBus().unregister(this)
    }


    /**
     * Triggers actions when app is destroyed
     */

    override fun onDestroy() {
        super.onDestroy()
        // Read through activityDestroyed by code that outlives this activity.
        isActivityDestroyed = true
    }

    override fun onResume() {
        super.onResume()

        val manager = LocalBroadcastManager.getInstance(this)

        // Paired with pauseTimer in onPause.
        interstitialInjector.resumeTimer()

        val channelIdUpdateFilter = IntentFilter()
        channelIdUpdateFilter.addAction(ACTION_UPDATE_CHANNEL)
        manager.registerReceiver(channelIdUpdateReceiver, channelIdUpdateFilter)

        // Once the primary navigation arrives, the fragment container is made visible and the
        // front page is marked initialized.
        ApiAccess.getPrimaryNavigation(this, object: Callback<NavigationFlatModel> {
            override fun run(navFlatModel: NavigationFlatModel) {
                val homeNav = navFlatModel.homeNavigationModel
                findViewById<View>(R.id.fragment_container).visibility = android.view.View.VISIBLE

                if (!frontPageInitialized)
                    frontPageInitialized = true

            }
        })

        if (!LinMediaApplication.isConnected(this))
            // Throttled to one toast per 4 seconds by the companion.
            showLostConnectionToast()

        Config.collectLifecycleData()
        comScore.onEnterForeground()
        AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.facebook_app_id));
    }


    /**
     * Set home icon
     */

    internal fun setHomeIcon() {
        val actionBar = actionBar
        actionBar?.setDisplayShowTitleEnabled(false)
        // The home icon is set from the primary navigation model by SetHomeIconNavigationCallback.
        ApiAccess.getPrimaryNavigation(this, SetHomeIconNavigationCallback(this))
    }

    /**
     * The view becomes GONE only when the slide-down ends, so the animation stays visible. The
     * flag flips at once, so repeated calls do not restart it.
     */
    private fun hideFooterBar() {

        if (navigationShowing) {

            val hideSlide = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            hideSlide.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    if (footerContainer != null)
                        footerContainer!!.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })

            if (footerContainer != null)
                footerContainer!!.startAnimation(hideSlide)
            navigationShowing = false
        }
    }

    fun hideFooterBarAndSpacer() {
        hideFooterBar()
        hideBottomSpacer()
    }

    private fun showFooterBar() {
        if (!navigationShowing) {
            // The view must be VISIBLE before the slide-up starts, or the animation would not be
            // seen.
            val showSlide = AnimationUtils.loadAnimation(this, R.anim.slide_up)
            if (footerContainer != null)
                footerContainer!!.visibility = View.VISIBLE
            if (footerContainer != null)
                footerContainer!!.startAnimation(showSlide)
            navigationShowing = true
        }
    }

    fun showFooterBarAndSpacer() {
        showFooterBar()
        showBottomSpacer()
    }
    /**
     * Uses the same navigationShowing flag as the footer methods, so after hideFooterBarAndSpacer
     * this call leaves the action bar as it is.
     */
    fun hideNavigationBars() {
        if (navigationShowing) {
            val actionBar = actionBar
            if (actionBar != null)
                actionBar.hide()
            hideFooterBar()
        }
    }

    fun hideNavigationBarsAndSpacers() {
        hideNavigationBars()
        hideTopSpacer()
        hideBottomSpacer()
    }

    fun hideTopSpacer() {
        findViewById<View>(R.id.actionbar_spacer).visibility = View.GONE
    }
    fun showTopSpacer() {
        findViewById<View>(R.id.actionbar_spacer).visibility = View.VISIBLE
    }

    fun hideBottomSpacer() {
        findViewById<View>(R.id.navbar_spacer).visibility = View.GONE
    }

    fun showBottomSpacer() {
        findViewById<View>(R.id.navbar_spacer).visibility = View.VISIBLE
    }

    fun showNavigationBars() {
        if (!navigationShowing) {
            val actionBar = actionBar
            if (actionBar != null)
                actionBar.show()
            showFooterBar()
        }
    }

    fun showNavigationBarsAndSpacers() {
        // The spacers are shown before the bars, even when the bars are already showing.
        showTopSpacer()
        showBottomSpacer()
        showNavigationBars()
    }

    /**
     * Shows the settings fragment, if the user has not yet selected their settings/filters
     */

    private fun showSettingsIntroFragment() {
        navigator.navigateTo(Screen.SETTINGS)
    }

    @Subscribe
    fun navigateToLocation(event: LocationNavigationEvent) {
        navigator.navigateTo(event.location);
    }

    @Subscribe
    fun updateLocation(event: LocationUpdateEvent) {
        navigator.updateLocation(event.location)
    }

    @Subscribe
    fun navigateBack(event: NavigateBackEvent) {
        navigator.onBack()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        navigator.onConfigurationChange(newConfig)
        val tv = TypedValue()
        // Recomputes the action bar height in pixels for the new configuration and copies it into
        // the top spacer. The layout params are reassigned so the new height takes effect.
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            val actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)

            val spacer = findViewById(R.id.actionbar_spacer) as Space?
            val params = spacer?.layoutParams as LinearLayout.LayoutParams?
            if (params != null) {
                params.height = actionBarHeight
            }

            spacer?.layoutParams = params
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        navigator.onSaveInstanceState(outState)
        // The injector is serialized here and read back in onCreate.
        outState?.putSerializable(SERIALIZED_INJECTOR, interstitialInjector)
        try {
            outState?.putBoolean(PUSH_HANDLED, bundleConsumed)
        } catch (ise: IllegalStateException) {
            FlurryAgent.logEvent("IllegalStateException \"" + ise.message + "\" when calling onSaveInstanceState() in MainActivity()")
            Log.d(TAG, "Failure to save instance state in one-argument onSaveInstanceState call", ise)
        } finally {
            // In finally, so the base state is saved even if the Boolean write throws.
            super.onSaveInstanceState(outState)
        }
    }

    override fun onBackPressed() {
        // Back handling goes entirely to the navigator; super is not called.
        navigator.onBack()
    }

    fun getCurrentLocation(): BaseLocation {
        return navigator.getLocation()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)

        val settingsIndex = 0

        // Only the first menu item's action view gets the click listener.
        menu?.getItem(settingsIndex)?.actionView?.setOnClickListener(OptionsMenuClickListener(this))

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return super.onOptionsItemSelected(item)
    }
    @Subscribe
    fun onNavVisibilityChanged(navEvent: SetNavHiddenEvent) {
        if (navEvent.shouldHide()) {
            hideNavigationBarsAndSpacers()
        } else {
            showNavigationBarsAndSpacers()
        }
    }

    internal fun navModelAcquired() {
        // Each queued Runnable runs once under the lock, and the list is then emptied.
        synchronized (navLoadedListeners) {
            for (r in navLoadedListeners) {
                r.run()
            }
            navLoadedListeners.clear()
        }
    }

    fun addNavLoadedListener(r: Runnable) {
        synchronized (navLoadedListeners) {
            navLoadedListeners.add(r)
        }
    }

    /**
     * After the primary navigation loads, shows the container, marks the front page initialized
     * and navigates home.
     */
    private fun initialShowOfFrontPage() {
        ApiAccess.getPrimaryNavigation(this, object: Callback<NavigationFlatModel> {
            override fun run(it: NavigationFlatModel) {
                val homeNav = it.homeNavigationModel
                findViewById<View>(R.id.fragment_container).visibility = android.view.View.VISIBLE

                if (!frontPageInitialized)
                    frontPageInitialized = true

                navigator.navigateTo(Screen.HOME)
            }
        })
    }

    @Subscribe
    fun onSettingsSubmitEvent(settingsSubmitEvent: SettingsSubmitEvent) {
        // The first pop drops the settings entry. The second pop takes the entry below it as the
        // target, which is navigated to again; with nothing left, HOME is used.
        navigator.pop()

        val target = navigator.pop() //And again to acquire the destination
        if (target == null)
            navigator.navigateTo(Screen.HOME)
        else
            navigator.navigateTo(target)
    }

    @Subscribe
    fun startActivityWithIntent (intent: Intent) {
        startActivity(intent)
    }

    @Subscribe
    fun provideContextCallback(event: ActivityEvent) {
        event.callback.runWithActivity(this)
    }

    /**
     * Success is judged by whether getInterstitialAd advanced lastInterstitialTime. Within an hour
     * of the last request it returns early and onFail runs. onDisplay runs once a request has
     * started, not once an ad is on screen.
     */
    override fun displayInterstitial(onDisplay: () -> Unit, onFail: () -> Unit) {
        CompositeAnalytics.trackEvent(CompositeAnalytics.AnalyticsEvent.REQUEST_INTERSTITIAL_NEWMODE)
        val previousInterstitialTime = lastInterstitialTime
        getInterstitialAd()
        if (lastInterstitialTime == previousInterstitialTime)
            onFail()
        else
            onDisplay()
    }


    /**
     * Tracking has its own timestamp, so at most one tracking event is sent per hour,
     * independently of actual requests.
     */
    fun trackInterstitialAd() {
        val adBanner = LinOneBanner(this, "YOUR_LINONE_AD_UNIT_ID")
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastInterstitialTrackingTime >= interstitialThrottle) {
            CompositeAnalytics.trackEvent(CompositeAnalytics.AnalyticsEvent.REQUEST_INTERSTITIAL_OLDMODE)
            lastInterstitialTrackingTime = currentTime
        }
    }

    /**
     * With the last request at 1,000,000 ms and now at 2,000,000 ms, the gap of 1,000,000 is below
     * 3,600,000, so this returns. The timestamp is updated before the request, so a failed request
     * still counts.
     */
    fun getInterstitialAd() {
        val adBanner = LinOneBanner(this, "YOUR_LINONE_AD_UNIT_ID")
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastInterstitialTime < interstitialThrottle) {
            return
        }
        lastInterstitialTime = currentTime


        Crittercism.leaveBreadcrumb("Requesting interstitial ad")
        ApiAccess.getPrimaryNavigation(this, InterstitialNavigationCallback(this, adBanner))

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK and non-null data opens the report screen with that
        // data.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null)
            navigator.navigateTo(Screen.REPORT_IT_WITH_DATA(data))
    }

    @Subscribe
    fun findEventMisuse (be: BaseEvent) {
        var i = 1
        i++
    }

    fun getFragmentContainer(): ViewGroup {
        // Throws ClassCastException if the container is not a ViewGroup.
        return findViewById(R.id.fragment_container) as ViewGroup
    }

    fun activityDestroyed(): Boolean {
        return isActivityDestroyed
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        permissionUtility.onResult(requestCode, permissions, grantResults)
    }

    companion object {
        const val ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED"
        @JvmField val ACTION_UPDATE_CHANNEL = "com.urbanairship.push.sample.ACTION_UPDATE_CHANNEL"
        @JvmField val PUSH_DATA = "data"
        @JvmField val PUSH_TYPE = "type"

        /**
         * Held in the companion, so the throttle is shared by all instances.
         */
        private var timeLastConnectionToastOccurred: Long = 0L

        @JvmStatic
        fun showLostConnectionToast() {
                // Shows at most one toast per 4000 ms. A call 3 seconds after the last toast shows
                // nothing, and the timestamp is not updated.
                if (System.currentTimeMillis() > timeLastConnectionToastOccurred + 4000) {
            Toast.makeText(LinMediaApplication.getInstance().applicationContext, "No internet connection", Toast.LENGTH_SHORT).show()
            timeLastConnectionToastOccurred = System.currentTimeMillis()
        }
    }


        private val TAG = MainActivity::class.java.canonicalName

        private var FRONT_PAGE_FRAGMENT = "FRONT_PAGE_FRAGMENT"

        /**
         * Bundle key for bundleConsumed.
         */
        private var PUSH_HANDLED = "push_handled"
    }







}
