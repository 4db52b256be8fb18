/*
 * Shows a news front page: a header block of lead stories, one or two story lists after it, alert
 * banners, ads and a breaking-news banner, all driven through FrontPageInterface. A caller first
 * uses initializeWithStories to fill the header and wire click handlers, then updateData on each
 * refresh, which builds the list adapters once and refills them afterwards. Each click becomes an
 * absolute story index and is passed to the listener from setOpenStoryListener. The header size,
 * list offsets and split point all come from headerStoryCount, so they must stay in step. Most
 * updates are skipped while the view is not attached, as tracked by its own flag.
 */
package com.cyrarex.linmedia.app.customview

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Typeface
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.crittercism.app.Crittercism
import com.flurry.android.FlurryAgent
import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.User
import com.cyrarex.linmedia.app.adapter.AdListAdapter
import com.cyrarex.linmedia.app.adapter.StoryArrayAdapter
import com.cyrarex.linmedia.app.ads.AdHelper
import com.cyrarex.linmedia.app.model.BreakingNewsModel
import com.cyrarex.linmedia.app.model.HeadlinesModel
import com.cyrarex.linmedia.app.model.storyblog.BaseStoryModel
import com.cyrarex.linmedia.app.model.storyblog.MultiStoryModel
import com.cyrarex.linmedia.app.navigation.DetailDelegate
import com.cyrarex.linmedia.app.navigation.DetailedObject
import com.cyrarex.linmedia.app.navigation.Details
import com.cyrarex.linmedia.app.navigation.Screen
import com.cyrarex.linmedia.app.net.ImageCache
import com.cyrarex.linmedia.app.presenter.FrontPageInterface
import com.cyrarex.linmedia.app.utils.BreakingNewsDisplay
import com.cyrarex.linmedia.app.utils.Utilities

import java.util.ConcurrentModificationException
import java.util.concurrent.CopyOnWriteArrayList

class FrontPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), DetailedObject, FrontPageInterface {
    private val TAG= FrontPageView::class.java.canonicalName
    /**
     * Built on first use; onFinishInflate is called by hand right after construction because the
     * header is created in code rather than inflated.
     */
    private val headerView by lazy { FrontPageHeaderView(context).apply { onFinishInflate() }}
    private var secondaryStoryAdapter: StoryArrayAdapter? = null
    private var storyArrayAdapter: StoryArrayAdapter? = null
    private var mainListAdapter: AdListAdapter? = null
    private var breakingNewsDisplay: BreakingNewsDisplay? = null
    /**
     * Remembers whether the hero breaking frame is on, so setHeroBreaking and removeHeroBreaking
     * are each called only when the state changes.
     */
    private var breakingNewsFrameOn: Boolean = false
    private var progressDialog: ProgressDialog? = null
    /**
     * Set and cleared by the attach callbacks and returned by the isAttachedToWindow override,
     * which the update methods check before touching views.
     */
    private var isAttached: Boolean = false
    override var details = Details()
    /**
     * Last first-visible position of the main list, written by its scroll listener and reapplied
     * after each list refresh; storage goes through DetailDelegate with 0 as the starting value.
     */
    private var scrollAmount: Int by DetailDelegate(0)
    private var alertDialog: AlertDialog? = null
    /**
     * The two flags record whether each banner is in the alert container; display methods return
     * early while a flag is true, and hide methods only search for the view when it is.
     */
    private var closingsAlertShowing: Boolean = false
    private var weatherAlertShowing: Boolean = false
    /**
     * Generated ids given to the banner views, so hideClosingsAlert and hideWeatherAlert can find
     * them again in the container.
     */
    private var closingsViewId: Int = 0
    private var weatherAlertViewId: Int = 0

    /**
     * Inflates the layout into this view and picks the banner ids once, before any alert can be
     * displayed.
     */
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_front_page, this, true)
        closingsViewId = Utilities.generateViewId()
        weatherAlertViewId = Utilities.generateViewId()
    }

    private fun launchNewStoryFragment(position: Int){
        openStoryListener.invoke(position)
    }

    private var openStoryListener: (position: Int)->Unit = {}

    override fun setOpenStoryListener(listener: (Int) -> Unit) {
        openStoryListener = listener
    }

    /**
     * Closes the progress dialog that a swipe refresh opened in initializeWithData.
     */
    override fun notifyRefreshComplete() {
        progressDialog?.hide()

    }

    private var refreshListener = {}
    /**
     * Stored for the swipe-to-refresh gesture and also passed to the header, so both start the
     * same refresh.
     */
    override fun setRefreshListener(listener: () -> Unit) {
        this.refreshListener = listener
        headerView.setRefreshListener(listener)
    }


    /**
     * Number of lead stories the header takes from the start of the story list; list positions are
     * offset by this count.
     */
    private fun headerStoryCount(): Int {
        return if (User.isOnTablet())
            11
        else
            3
    }

    /**
     * Does nothing on null input, so the header and list click handlers stay unwired until a model
     * arrives.
     */
    override fun initializeWithStories(stories: HeadlinesModel?) {
        if(stories != null) {
            setHeaderData(stories)
            initializeWithData(stories)
        }
    }

    /**
     * Wires swipe refresh, the breaking-news display and the click handlers; it assigns no list
     * adapters, which setListData does later.
     */
    fun initializeWithData(data: HeadlinesModel){
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val secondHeadlinesList = findViewById(R.id.fragment_front_page_headlines_list1) as ListView?
        val swipeContainer = findViewById(R.id.swipeContainer) as SwipeRefreshLayout?
        swipeContainer?.setOnRefreshListener {
            // A new indeterminate dialog opens on every swipe, and notifyRefreshComplete hides it
            // once the caller reports the refresh done.
            progressDialog = ProgressDialog(context)
            progressDialog?.isIndeterminate = true
            progressDialog?.setMessage(context.getString(R.string.loading))
            progressDialog?.show()
            refreshListener.invoke()
        }

        swipeContainer?.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        breakingNewsDisplay = BreakingNewsDisplay(findViewById(R.id.breaking_news_container) as LinearLayout, this, inflater,
                R.layout.breaking_news_story_banner,
                R.layout.breaking_news_stream_banner)
        val stories = data.storyList
        // Fewer stories than the header needs counts as an API failure and shows the error dialog
        // instead of wiring the lists.
        if(stories == null || stories.size < headerStoryCount()) {
            FlurryAgent.logEvent("Null story array from the API on the front page!")
            showApiErrorDialog()
        }
        else {
            // With exactly headerStoryCount stories the whole list is used, because subList past
            // the header would be empty.
            val list = if (stories.size > headerStoryCount())
                stories.subList(headerStoryCount(), stories.size)
            else
                stories
            // Start index of the secondary list's stories; on a tablet with 31 stories, list holds
            // 20, so half is 10 + 11 = 21 and secondary row 0 opens story 21.
            var half = list.size / 2
            half += headerStoryCount()
            addHeaderToHierarchy()
            if (User.isOnTablet() && secondHeadlinesList != null)
                secondHeadlinesList.onItemClickListener = AdapterView.OnItemClickListener {
                    parent: AdapterView<*>, view: View, position: Int, id: Long ->
                    if (id != AdapterView.INVALID_ROW_ID)
                        // The row id is taken as the index within the secondary adapter, and
                        // INVALID_ROW_ID rows such as headers are ignored.
                        launchNewStoryFragment(id.toInt() + half)
                }
        }
    }


    /**
     * Puts the header view either into a dedicated header container, when the layout has one, or
     * onto the main list as a ListView header, and wires the main list's clicks.
     */
    @Suppress("RemoveExplicitTypeArguments")
    private fun addHeaderToHierarchy() {
        val headlinesList = findViewById(R.id.fragment_front_page_headlines_list) as ListView?
        headlinesList?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (id != AdapterView.INVALID_ROW_ID)
                // Main list rows come right after the header stories, so phone row 0 opens story 3
                // and tablet row 0 opens story 11.
                launchNewStoryFragment(id.toInt()+headerStoryCount())
        }
        val headerContainer = findViewById(R.id.header_container) as ViewGroup?
        if(headerContainer != null) {
            // Clears the container first, so calling this again still leaves one copy of the
            // header.
            headerContainer.removeAllViews()
            headerContainer.addView(headerView)
        }
        else if(headlinesList?.adapter == null && !headerAdded()) {
            // The header is only attached as a list header while the list has no adapter yet and
            // carries no header already.
            headlinesList?.addHeaderView(headerView)
        }
        else if(!headerAdded()){
            // Reaching this branch means the adapter was set before the header went in; it is only
            // logged and the header stays out of the list.
            Crittercism.logHandledException(IllegalStateException("headlinesList adapter initialized prior to setting header view!"))
        }
    }

    fun getAlertDialog(): AlertDialog? {
        return alertDialog
    }

    fun setAlertDialog(alertDialog: AlertDialog?) {
        this.alertDialog = alertDialog
    }

    /**
     * Shows one reusable, non-cancelable error dialog unless the hosting Activity is finishing;
     * context must be an Activity or the cast throws.
     */
    private fun showApiErrorDialog(){
        if(!(context as Activity).isFinishing) {
            // The dialog is built once and kept, so repeated failures show the same instance
            // instead of stacking new ones.
            if (alertDialog == null) {
                alertDialog = AlertDialog.Builder(context).setCancelable(false)
                        .setTitle("Error")
                        .setMessage("There was no story data from the server, please try again later.")
                        .setNeutralButton(R.string.ok) { dialog, which -> dialog.dismiss() }
                        .create()
            }
            alertDialog?.show()
        }
    }

    /**
     * These accessors expose the banner flags and ids, so outside code can read or replace the
     * state that the display and hide methods rely on.
     */
    fun getClosingsAlertShowing(): Boolean {
        return closingsAlertShowing
    }

    fun setClosingsAlertShowing(closingsAlertShowing: Boolean) {
        this.closingsAlertShowing = closingsAlertShowing
    }

    fun getWeatherAlertShowing(): Boolean {
        return weatherAlertShowing
    }

    fun setWeatherAlertShowing(weatherAlertShowing: Boolean) {
        this.weatherAlertShowing = weatherAlertShowing
    }

    fun getClosingsViewId(): Int {
        return closingsViewId
    }

    fun setClosingsViewId(closingsViewId: Int) {
        this.closingsViewId = closingsViewId
    }

    fun getWeatherAlertViewId(): Int {
        return weatherAlertViewId
    }

    fun setWeatherAlertViewId(weatherAlertViewId: Int) {
        this.weatherAlertViewId = weatherAlertViewId
    }

    /**
     * Removes the closings banner from the alert container by its generated id, if it is marked as
     * showing.
     */
    override fun hideClosingsAlert() {
        if(closingsAlertShowing){
            findViewById<View>(R.id.alert_container)?.findViewById<View>(closingsViewId)?.let { (findViewById<View>(R.id.alert_container) as ViewGroup).removeView(it) }
        }
        // The flag is cleared even when no view was found, so the next displayClosingsAlert adds a
        // fresh banner.
        closingsAlertShowing = false
    }

    override fun hideWeatherAlert() {
        if(weatherAlertShowing){
            findViewById<View>(R.id.alert_container)?.findViewById<View>(weatherAlertViewId)?.let { (findViewById<View>(R.id.alert_container) as ViewGroup).removeView(it) }
        }
        weatherAlertShowing = false
    }

    /**
     * Closings asks for index 1, so it goes after the weather banner when that is present; weather
     * uses index 0 and goes first.
     */
    override fun displayClosingsAlert(){
        displayAlert(closingsViewId, closingsAlertShowing, R.color.closings_yellow, android.R.color.black, R.string.school_closings_alert, 1,
                { closingsAlertShowing = true },
                { LinMediaApplication.navigateTo(Screen.SCHOOL_CLOSINGS) } )
    }

    override fun displayWeatherAlert() {
        displayAlert(weatherAlertViewId, weatherAlertShowing, R.color.alert_red, android.R.color.white, R.string.weather_alert, 0,
                { weatherAlertShowing = true },
                { LinMediaApplication.navigateTo(Screen.WEATHER_ALERTS) })
        }

    /**
     * Builds a colored, clickable banner with centered bold text and inserts it into the alert
     * container; onChanged sets the caller's flag and onClick navigates.
     */
    private fun displayAlert(viewId: Int, alertShowing: Boolean, backgroundColor: Int,
                             textColor: Int, text: Int, position: Int,
                             onChanged: ()->Unit, onClick: (view: View)->Unit){
        // The caller's flag is passed in by value, so a banner that is already showing is never
        // added twice.
        if(alertShowing) return
        val view = FrameLayout(context)
        view.id = viewId
        val heightPixels = Utilities.convertDpToPixel(34f, context)
        // Zero width with weight 1 makes each banner take an equal share of the row, at a fixed
        // 34dp height.
        val params = LinearLayout.LayoutParams(0, heightPixels)
        params.weight = 1f
        params.gravity = Gravity.CENTER_VERTICAL
        view.layoutParams = params
        view.setBackgroundColor(ContextCompat.getColor(context, backgroundColor))
        val textView = TextView(context)
        val textParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textParams.gravity = Gravity.CENTER
        textView.layoutParams = textParams
        textView.setTypeface(null, Typeface.BOLD)
        textView.textSize = 18f
        textView.setText(text)
        textView.isAllCaps = true
        textView.setTextColor(ContextCompat.getColor(context, textColor))
        view.addView(textView)
        // An empty container is appended to directly, because inserting at index 1 would be out of
        // range when there are no children.
        val container = findViewById(R.id.alert_container) as ViewGroup?
        if(container?.childCount == 0) {
            container.addView(view)
        } else {
            container?.addView(view, position)
        }
        // The showing flag is set only after the insert step, and the click handler is attached
        // last.
        onChanged.invoke()
        view.setOnClickListener {onClick.invoke(it)  }
    }

    override fun setWeatherClickListener(listener: () -> Unit) {
        headerView.setWeatherBarClickListener(listener)
    }

    /**
     * Tablets put a small ad into the corner holder, after clearing it so repeated calls leave one
     * ad; phones let the header load ads for the same category.
     */
    override fun initializeAds(categoryId: String) {
        if(User.isOnTablet()) {
            val cornerAdContainer = findViewById(R.id.corner_ad_holder) as ViewGroup
            cornerAdContainer.removeAllViews()
            AdHelper.createFrontpageTiny(cornerAdContainer,
                    categoryId, "news")
        }
        else{
            headerView.initializeAds(categoryId)
        }
    }

    /**
     * Refreshes the header and then the lists from a new model, skipping everything when detached
     * or when data is null.
     */
    override fun updateData(data: HeadlinesModel?, categoryId: String) {
        if(!isAttachedToWindow) return
        if(data != null) {
            setHeaderData(data)
            if(data.storyList == null) {
                Log.e(TAG, "Null data.getStoryList()?")
                FlurryAgent.logEvent("Null data.getStoryList() somehow, this may interfere with the front page")
            } else {
                setListData(categoryId, data)
            }
            (findViewById(R.id.swipeContainer) as SwipeRefreshLayout?)?.isRefreshing = false
            // Ends the swipe spinner and the header's own refresh state whether or not the story
            // list was usable.
            headerView.refreshComplete()
        }
    }

    /**
     * True when the main list exists and already has at least one header view; false when the list
     * is missing.
     */
    fun headerAdded() =
        (findViewById(R.id.fragment_front_page_headlines_list) as ListView?)?.headerViewsCount?.let {it >= 1 } ?: false

    /**
     * Splits the stories after the header between the main list, wrapped in an ad adapter, and an
     * optional secondary list, keeping the scroll position across refreshes.
     */
    private fun setListData(frontPageCategoryId: String, data: HeadlinesModel?) {
        var stories: List<MultiStoryModel>? = data?.storyList

        if (data != null && stories != null) {
            // Skips the header stories; when there are no more than headerStoryCount, an empty
            // sublist makes the lists show nothing.
            stories = if (headerStoryCount() < stories.size)
                stories.subList(headerStoryCount(), stories.size)
            else
                stories.subList(stories.size, stories.size)
            if (isAttachedToWindow) {
                val headlinesList = findViewById(R.id.fragment_front_page_headlines_list) as ListView?
                val secondHeadlineList = (findViewById(R.id.fragment_front_page_headlines_list1)) as ListView?
                headlinesList?.visibility = View.INVISIBLE
                // Without a secondary list, half equals the full size and every story goes to the
                // main list; with 20 stories and two lists, rows 0 to 9 and 10 to 19 are split.
                var half = (if(secondHeadlineList == null)
                                stories.size / 1
                            else
                                stories.size / 2)
                // When the main list has no header yet, the header is filled and attached here,
                // before any adapter is set.
                var oldHeadersCount: Int? = headlinesList?.headerViewsCount
                if (oldHeadersCount == null || oldHeadersCount < 1) {
                    setHeaderData(data)
                    addHeaderToHierarchy()
                    oldHeadersCount = headlinesList?.headerViewsCount
                }
                if (mainListAdapter == null) {
                    // Copies the sublists into CopyOnWriteArrayList, so the adapters hold their
                    // own lists instead of views into the model's list.
                    val header = CopyOnWriteArrayList(stories.subList(0, half))
                    val otherHeaderThing = CopyOnWriteArrayList(stories.subList(half, stories.size))
                    storyArrayAdapter = StoryArrayAdapter(context,
                            android.R.layout.simple_list_item_1,
                            header, ImageCache.getDefaultImageLoader(), false)
                    // Phones reaching this point without a list header only log it; the adapter is
                    // set either way.
                    if(!User.isOnTablet() && (oldHeadersCount == null || oldHeadersCount < 1)) {
                        Crittercism.logHandledException(IllegalStateException("Setting front page adapter without having added the header"))
                    }
                    // The story adapter is wrapped by AdListAdapter, which is what the main list
                    // shows, so ad rows sit between stories.
                    mainListAdapter = AdListAdapter(context, this.storyArrayAdapter, frontPageCategoryId.toString(), "news", 0, AdHelper.ViewType.LANDING)
                    headlinesList?.adapter = mainListAdapter
                    if (secondHeadlineList != null) {
                        secondaryStoryAdapter = StoryArrayAdapter(context,
                                android.R.layout.simple_list_item_1,
                                otherHeaderThing, ImageCache.getDefaultImageLoader(), false)
                        secondHeadlineList?.adapter = secondaryStoryAdapter
                    }
                } else {
                    // Later refreshes reuse the existing adapters, clearing cached ad views and
                    // refilling the story lists in place.
                    try {
                        mainListAdapter?.clearCachedAdViews()
                        if (secondHeadlineList == null) {
                            // Single-list layout: the whole remaining story list goes into the
                            // main story adapter.
                            storyArrayAdapter?.clear()
                            storyArrayAdapter?.addAll(stories)
                        } else {
                            val header = CopyOnWriteArrayList(stories.subList(0, half))
                            val otherHeaderThing = CopyOnWriteArrayList(stories.subList(half, stories.size))
                            storyArrayAdapter?.clear()
                            storyArrayAdapter?.addAll(header)
                            secondaryStoryAdapter?.clear()
                            secondaryStoryAdapter?.addAll(otherHeaderThing)
                        }
                    } catch(cme: ConcurrentModificationException){
                        Log.e(TAG, "error when updating story list in front page", cme)
                    } finally {
                        // Updating adapters off the main thread is only logged here; the refresh
                        // still goes ahead.
                        if(Looper.myLooper() != Looper.getMainLooper()){
                            Log.e(TAG, "Wrong thread when updating front page content!!!")
                        }
                        // Keep the list's scroll position across the adapter refresh
                        if (headlinesList != null) {
                            val scrollPos = headlinesList.firstVisiblePosition
                            // Pixel offset of the top visible row, or 0 when the list has no
                            // children, so setSelectionFromTop can return to the exact spot.
                            val scrollOffset = headlinesList.getChildAt(0)?.top ?: 0
                            mainListAdapter?.notifyDataSetChanged()
                            secondaryStoryAdapter?.notifyDataSetChanged()
                            headlinesList.setSelectionFromTop(scrollPos, scrollOffset)
                        }
                    }
                }
                headlinesList?.clearFocus()
                // Deferred to the list's message queue, so the saved position is applied after the
                // new data has been laid out.
                headlinesList?.post(object: Runnable{
                    override fun run() {
                        // Position 0 needs no move; otherwise the list jumps to the stored row,
                        // which was hidden above so the jump is not visible.
                        if(scrollAmount > 0){
                            headlinesList.setSelectionFromTop(scrollAmount, 0)
                        }
                        headlinesList.visibility = View.VISIBLE
                        headlinesList.setOnScrollListener(object: AbsListView.OnScrollListener{
                            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) { }
                            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                                // The first visible row index is recorded on every scroll, so the
                                // next refresh can restore it.
                                scrollAmount = firstVisibleItem
                            }
                        })
                    }
                })
            }
        }
    }

    /**
     * Fills each header slot with the story at the same index; it needs more than headerStoryCount
     * stories, otherwise it reports the failure and shows the error dialog.
     */
    private fun setHeaderData(headlines: HeadlinesModel) {
        if(headlines.storyList == null || headlines.storyList.size <= headerStoryCount()) {
            FlurryAgent.logEvent("Null front page/headline story list!  Would crash but displaying empty home page instead.")
            Crittercism.leaveBreadcrumb("Null front page/headline story list!  Would crash but displaying empty home page instead.")
            showApiErrorDialog()
        }
        else {
            Log.d(TAG, "Set Header Data: " + headlines.storyList.size)
            if(isAttachedToWindow) {
                (0..headerStoryCount() - 1).forEach {
                    // Each slot's click opens its own index, so on a phone slots 0, 1 and 2 open
                    // stories 0, 1 and 2.
                    headerView.setStory(headlines.storyList[it] as BaseStoryModel, context, it,
                            SimpleIndexListener(it))
                }
            }
            else {
                Log.e(TAG, "FrontPageView not attached to window but attempting to set header data?")
            }
        }
    }

    /**
     * Linear scan that returns the first story whose guid equals the key, or -1 when none matches.
     */
    private fun getBreakingStoryIndex(headlines: HeadlinesModel, key: String): Int {
        (0..headlines.storyList.size - 1).filter { headlines.storyList[it].guid == key }.forEach { return it }
        return -1
    }


    /**
     * Moves a matching breaking story into the first header slot, turns the hero breaking frame on
     * or off, and passes the model on to the banner display.
     */
    override fun updateBreaking(headlines: HeadlinesModel, breaking: BreakingNewsModel?) {
        val key = breaking?.breakingNews?.breakingStory?.key
        if (key != null) {
            val index = getBreakingStoryIndex(headlines, key)
            if(index != -1) {
                // Slot 0 gets the breaking story, but its click opens that story's real index,
                // such as 7, rather than 0.
                headerView.setStory(headlines.storyList[index] as BaseStoryModel, context, 0, SimpleIndexListener(index))
            }
        }
        // A missing or empty segment guid means no breaking segment, so the hero frame goes off;
        // any other value turns it on.
        if (breaking?.breakingNewsSegment?.guid.isNullOrEmpty()) {
            if(breakingNewsFrameOn) {
                breakingNewsFrameOn = false
                headerView.removeHeroBreaking()
            }
        } else {
            if(!breakingNewsFrameOn) {
                breakingNewsFrameOn = true
                headerView.setHeroBreaking()
            }
        }
        // Runs even when breaking is null, leaving the display to decide whether a banner is
        // shown.
        breakingNewsDisplay?.displayBannerIfBreaking(breaking, null, null, 1)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
    }
    /**
     * The flag is cleared before the superclass call, and the error dialog is dismissed once the
     * view leaves the window.
     */
    override fun onDetachedFromWindow() {
        isAttached = false
        super.onDetachedFromWindow()
        alertDialog?.dismiss()
    }
    override fun isAttachedToWindow() = isAttached


    /**
     * Click handler bound to a fixed story index, used by the header slots.
     */
    private inner class SimpleIndexListener(private val index: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            launchNewStoryFragment(index)
        }
    }
}
