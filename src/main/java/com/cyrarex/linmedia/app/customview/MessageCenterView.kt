/*
 * Shows a swipeable, multi-selectable list of messages from the presenter, plus a contextual
 * action bar for acting on the checked ones. Each article is wrapped in a StoryItem, which adds a
 * selection flag. The storyData list is shared by reference with the adapter, so adding, removing
 * or changing selection edits what the RecyclerView draws once notifyDatasetChanged runs. Checking
 * the first item or the check-all box starts an ActionMode through the running activity. Clearing
 * the last selection or destroying that mode deselects everything and resets the check-all box
 * with its listener detached.
 */
package com.cyrarex.linmedia.app.customview

import android.app.Activity
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.event.ActivityEvent
import com.cyrarex.linmedia.app.net.ImageCache
import com.cyrarex.linmedia.app.presenter.MessageCenterInterface
import com.cyrarex.linmedia.app.presenter.MessageCenterPresenter
import com.cyrarex.linmedia.app.utils.Utilities

class MessageCenterView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), MessageCenterInterface {

    // Inserts the item into a list kept in descending order of comparableValue
    private fun <K,V:Comparable<V>> MutableList<K>.addSorted(item:K, comparableValue:(K) -> V ) {
        // An empty list takes the item directly; otherwise it goes first if larger than the head,
        // else between the first adjacent pair that strictly brackets it, else at the end.
        // Example: values [9,5,2] and a new 7 give 9>7>5 at i=1, so the list becomes [9,7,5,2].
        if(this.size==0) { this.add(item); return }
        val itemValue = comparableValue(item)
        when {
            itemValue > comparableValue(this[0]) -> this.add(0, item)
            else -> {
                for(i in 1..this.size-1) {
                    val previousValue = comparableValue(this[i-1])
                    val currentValue = comparableValue(this[i])
                    if(previousValue > itemValue && itemValue > currentValue) {
                        this.add(i, item)
                        return
                    }
                }
                this.add(item)
            }
        }
    }

    /**
     * Non-null only while the selection action bar is showing; showControlBar uses it to avoid
     * starting a second mode.
     */
    private var currentMode: ActionMode? = null
    private var listView: RecyclerView? = null
    private var adapter: RecyclerView.Adapter<ViewHolder>? = null
    private var checkAllButton: CheckBox? = null
    /**
     * The same list object is handed to MessageListAdapter, so every mutation here changes what
     * the adapter binds.
     */
    private var storyData: MutableList<StoryItem>? = null

    /**
     * Forwards every ArticleAccess call to the wrapped article and adds a selection flag kept only
     * by this view, so selection is lost when the list is rebuilt.
     */
    class StoryItem(article: MessageCenterPresenter.ArticleAccess) : MessageCenterPresenter.ArticleAccess by article {
        var selected: Boolean = false
    }

   override fun addStory(story: MessageCenterPresenter.ArticleAccess)
   {
       // Ordered by sentTime descending, so newer messages sit nearer the top.
       this.storyData?.addSorted(StoryItem(story)) { it.sentTime() }
       notifyDatasetChanged()
   }

   override fun removeStory(story: MessageCenterPresenter.ArticleAccess) {
       // Matches by messageId rather than object identity, since the stored entries are StoryItem
       // wrappers, not the presenter's objects.
       this.storyData?.removeAll { it.messageId() == story.messageId() }
       if(getCheckedItems().isEmpty()) {
            hideControlBar()
       }
   }

   override fun displayMessages(stories: List<MessageCenterPresenter.ArticleAccess>) {
        // The list view is looked up here rather than in init, so this must run before addStory or
        // removeStory have any list to edit; until then storyData is null and those calls do
        // nothing.
        listView = findViewById(R.id.message_list) as RecyclerView?
        if(listView != null) {
            storyData = stories.map { StoryItem(it) } as MutableList
            adapter = MessageListAdapter(context, storyData!!)
            listView?.adapter = adapter
            var llm: LinearLayoutManager = LinearLayoutManager(context)
            llm.orientation = LinearLayoutManager.VERTICAL
            listView?.layoutManager = llm

            // Drag directions are 0, so rows cannot be reordered and onMove's false result is
            // never relied on; only left and right swipes are handled.
            var simpleItemTouchCallback = object : ItemTouchHelper.SimpleCallback(0,
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
                override fun onMove(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {
                    return false;
                }

                override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder?): Float {
                    // A row counts as swiped once moved 22.5% of its width.
                    return 0.225f
                }

                override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
                    // Multiplying the default by 4.5 means a fling must be much faster than usual
                    // to dismiss a row before it passes the swipe threshold.
                    return defaultValue * 4.5f
                }

                override fun getSwipeVelocityThreshold(defaultValue: Float): Float {
                    return defaultValue * 0.65f
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int) {
                    Log.d("message center view", "item removed")
                    if (viewHolder is ViewHolder) {
                        // Runs the dismiss action bound in onBindViewHolder, which calls the
                        // item's onDismiss; storyData is not edited here.
                        viewHolder.dismiss()
                    }
                }
            };

            val itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback)
            itemTouchHelper.attachToRecyclerView(listView)
        }
   }

    /**
     * Handles the check-all box. Checking selects every item and opens the bar; unchecking, or
     * checking while storyData is null, deselects every item and closes the bar.
     */
    private val checkChangeListener:CompoundButton.OnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { button, checked ->
        if (checked && storyData != null) {
            storyData?.forEach { it.selected = true }
            notifyDatasetChanged()
            showControlBar()
            updateMarkText()
        }
        else {
            storyData?.forEach { it.selected = false }
            notifyDatasetChanged()
            hideControlBar()
        }
    }

    internal fun checkItem(item: ViewHolder) {
        // Tested before the flag is set, so the bar opens only when this is the first selected
        // item.
        if(getCheckedItems().isEmpty()) {
            showControlBar()
        }
        item.currentStory?.selected = true
        updateMarkText()
    }

    internal fun uncheckItem(item: ViewHolder) {
        item.currentStory?.selected = false
        if(getCheckedItems().isEmpty()) {
            hideControlBar()
        }
        else {
            updateMarkText()
        }
        // Any single uncheck means not all items are selected, so the check-all box is cleared
        // without firing its deselect-all listener.
        uncheckCheckAllCheckboxWithoutSideEffects()
    }

    private fun getCheckedItems():List<StoryItem> {
        return storyData?.filter { it.selected } ?: emptyList()
    }

    private fun updateMarkText() {
        // A no-op while no action mode exists, because currentMode and its menu are null.
        var markSelectedText = currentMode?.menu?.findItem(R.id.menu_mark_read_selected)
        // The label follows markSelectedRead's rule: if any checked item is read, the action will
        // mark them unread.
        markSelectedText?.title = context.getString(if(anyReadItems()) R.string.mark_unread else R.string.mark_read)
    }

    private fun anyReadItems():Boolean {
        return getCheckedItems().any { it.isRead() }
    }

    private fun markSelectedRead() {
        // One read item flips the whole selection to unread. Example: checked items read as
        // [true,false] give someRead=true, so both get markRead(false).
        val someRead = anyReadItems()
        getCheckedItems().forEach { it.markRead(!someRead) }
        updateReadMarks()
        updateMarkText()
    }

    private fun deleteSelected() {
        val checkedItems = getCheckedItems()
        checkedItems.forEach { it.onDismiss() }
        // The adapter is notified and the action mode closed once the items are gone.
        this.storyData?.removeAll(checkedItems)
        notifyDatasetChanged()
        hideControlBar()
    }

    private fun showControlBar() {
        // Only one action mode is started; later calls while it is active do nothing.
        if (currentMode == null) {
            val actionModeCallback = object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    mode.menuInflater.inflate(R.menu.message_center_items_selected, menu)
                    return true
                }

                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    // Returning false tells the framework the menu was not changed, so it is not
                    // refreshed on prepare.
                    return false
                }

                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    when (item.getItemId()) {
                        R.id.menu_delete_selected -> {
                            deleteSelected()
                            return true
                        }
                        R.id.menu_mark_read_selected -> {
                            markSelectedRead()
                            return true
                        }
                    }
                    return false
                }

                // Each callback object has its own flag, so its cleanup runs at most once even if
                // destruction is reported twice.
                @Volatile var dismissed = false

                override fun onDestroyActionMode(mode: ActionMode) {
                    if(!dismissed) {
                        dismissed = true;
                        // Runs before the flags are cleared, so the redraw it requests shows the
                        // deselected state on the next layout pass.
                        clearAllViews()
                        storyData?.forEach { it.selected = false }
                        uncheckCheckAllCheckboxWithoutSideEffects()
                        // Cleared here as well as in hideControlBar, so a mode closed by the
                        // system, for example with the back button, still lets showControlBar
                        // start a new one.
                        currentMode = null
                    }
                }
            }

            LinMediaApplication.runWithActivity(object : ActivityEvent.ActivityCallback{
                override fun runWithActivity(activity: Activity) {
                    // The mode is started on whatever activity LinMediaApplication supplies,
                    // because this view may not hold an Activity context.
                    currentMode = activity.startActionMode(actionModeCallback)
                }
            })
        }
    }

    private fun hideControlBar() {
        // finish() leads to onDestroyActionMode, which deselects every item and resets the
        // check-all box.
        currentMode?.finish()
        currentMode = null
    }

    override fun cleanup() {
        hideControlBar()
    }

    private fun clearAllViews() {
        listView?.adapter?.notifyDataSetChanged()
    }

    private fun checkAllViews() {
        listView?.adapter?.notifyDataSetChanged()
    }

    private fun updateReadMarks() {
        listView?.adapter?.notifyDataSetChanged()
    }

    private fun uncheckCheckAllCheckboxWithoutSideEffects() {
        // Detaching first stops setting false from calling checkChangeListener, which would
        // deselect every item and close the bar.
        checkAllButton?.setOnCheckedChangeListener(null)
        checkAllButton?.isChecked = false
        checkAllButton?.setOnCheckedChangeListener(checkChangeListener)
    }

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_message_center,this,true)
        checkAllButton = findViewById(R.id.check_all_checkbox) as CheckBox?
        checkAllButton?.setOnCheckedChangeListener(checkChangeListener)
    }

    override fun notifyDatasetChanged() {
        // An empty or missing list hides the RecyclerView and shows the no-items message instead.
        if(storyData==null || storyData!!.size == 0) {
            listView?.visibility = View.GONE
            findViewById<View>(R.id.no_items_message)?.visibility = View.VISIBLE
        }
        else {
            listView?.visibility = View.VISIBLE
            findViewById<View>(R.id.no_items_message)?.visibility = View.GONE
        }
        adapter?.notifyDataSetChanged()
    }

    inner class MessageListAdapter(private val context: Context, private val list: List<StoryItem>) : RecyclerView.Adapter<MessageCenterView.ViewHolder>() {
        val inflater: LayoutInflater = this.context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        override fun onBindViewHolder(holder: MessageCenterView.ViewHolder?, position: Int) {
            val item = list[position]
            if (item!=null) {
                holder?.attachStoryToFields(item)
                // Clicking runs the article's own click action and then marks it read through the
                // holder, which calls item.markRead(true) and hides the read indicator. The read
                // lambda is kept so holder.markRead can update the model.
                holder?.setBehavior({item.onClick(); holder.markRead(true)}, {item.onDismiss()}, {item.markRead(it)})
            }
            else {
                holder?.resetDisplay()
                holder?.setBehavior({}, {}, {})
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, position: Int): MessageCenterView.ViewHolder? {
            val item = list[position]
            // Inflated with no parent, so the cell's root layout params are not taken from the
            // RecyclerView.
            val view = View.inflate(this.context, R.layout.message_center_cell, null)
            return ViewHolder(view,context, ImageCache.getDefaultImageLoader())
        }

        override fun getItemCount(): Int {
            return this.list.size
        }
    }

    inner class ViewHolder(private val view: View, private val context: Context, private val imageLoader: ImageLoader) : RecyclerView.ViewHolder(view) {
        private var descriptionText: TextView? = null
        private var headlineText: TextView? = null
        private var imageView: NetworkImageView? = null
        private var timeSinceText: TextView? = null
        private var videoIcon: ImageView? = null
        private var progressIndicator: ProgressBar? = null
        private var errorMessage: TextView? = null
        private var checkbox: CheckBox? = null
        private var readIndicator: View? = null
        private var cellView: FrameLayout? = null

        /**
         * These lambdas are replaced on each bind, so a recycled holder always acts on the story
         * it currently shows.
         */
        private var dismisser: () -> (Unit) = {}
        internal var onClick: () -> (Unit) = {}

        var currentStory: StoryItem? = null
        private var setReadness: (Boolean) -> (Unit) = {}

        /**
         * Must be called after attachStoryToFields or similar binding; the click listeners set in
         * attachFieldsToView read onClick at click time, so they pick up the new behavior.
         */
        fun setBehavior(onClick: () -> Unit, dismisser: () -> Unit, setReadness: (Boolean) -> (Unit)) {
            this.onClick = onClick
            this.dismisser = dismisser
            this.setReadness = setReadness
        }

        fun dismiss() {
            dismisser()
        }

        fun markRead(status: Boolean) {
            setReadness(status)
            // Looked up on the cell again instead of using the cached readIndicator; read items
            // hide the indicator and unread ones show it.
            val readIndicator = cellView?.findViewById<View>(R.id.message_read_indicator)
            if(status) {
                readIndicator?.visibility = View.INVISIBLE
            }
            else{
                readIndicator?.visibility = View.VISIBLE
            }
        }

        init {
            attachFieldsToView(this.view)
        }

        fun attachFieldsToView(v: View) {
            this.descriptionText = v.findViewById(R.id.story_list_cell_description) as TextView
            this.headlineText = v.findViewById(R.id.story_list_cell_headline) as TextView
            this.imageView = v.findViewById(R.id.story_list_cell_image) as NetworkImageView
            this.timeSinceText = v.findViewById(R.id.story_list_cell_time_published_text) as TextView
            this.videoIcon = v.findViewById(R.id.story_list_cell_video_icon) as ImageView
            this.progressIndicator = v.findViewById(R.id.progress_indicator) as ProgressBar
            this.errorMessage = v.findViewById(R.id.no_data_message) as TextView
            this.checkbox = v.findViewById(R.id.message_checkbox) as CheckBox
            this.readIndicator = v.findViewById(R.id.message_read_indicator)
            // The cell layout's root must be a FrameLayout, or this cast throws when the holder is
            // built.
            this.cellView = v as FrameLayout
            // Both areas call through this.onClick at click time, so replacing onClick later needs
            // no new listener.
            v.findViewById<View>(R.id.image_container).setOnClickListener { this.onClick() }
            v.findViewById<View>(R.id.content_container).setOnClickListener { this.onClick() }
        }

        fun resetDisplay() {
            this.imageView?.visibility = View.GONE
            this.headlineText?.visibility = View.GONE
            this.videoIcon?.visibility = View.GONE
            this.progressIndicator?.visibility = View.GONE
            this.timeSinceText?.visibility = View.GONE
            this.errorMessage?.visibility = View.VISIBLE
            this.currentStory = null
            checkbox?.isChecked = false
        }

        fun isRead():Boolean {
            // A holder with no story bound counts as unread.
            return currentStory?.isRead() ?: false
        }

        fun updateReadDisplay() {
            if (currentStory?.isRead() == true) {
                this.readIndicator?.visibility = View.INVISIBLE
            }
            else {
                this.readIndicator?.visibility = View.VISIBLE
            }
        }

        fun attachStoryToFields(story: StoryItem) {
            val storyAbstract = story.storyAbstract
            val headline = story.title
            val pushReceived = story.sentTime()
            // Stored before updateReadDisplay, which reads the read state from currentStory.
            this.currentStory = story

            this.progressIndicator?.visibility = View.GONE
            this.errorMessage?.visibility = View.GONE
            updateReadDisplay()

            if (!story.hasImage()) {
                this.imageView?.visibility = View.GONE
            } else {
                this.imageView?.visibility = View.VISIBLE
                // Image loading is left to the article, which receives the NetworkImageView.
                story.loadImageInto(this.imageView)
            }

            if (this.videoIcon != null && story.hasVideo()) {
                this.videoIcon?.visibility = View.VISIBLE
            } else {
                this.videoIcon?.visibility = View.GONE
            }

            Regex("\\<[^\\>]*\\>").replace(storyAbstract, "")
            this.headlineText?.text = Utilities.decodeString(headline)
            this.headlineText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.resources.getDimension(R.dimen.story_headline_size))
            this.headlineText?.visibility = View.VISIBLE

            // set dates
            if (pushReceived > 0) {
                this.timeSinceText?.visibility = View.VISIBLE
                this.timeSinceText?.text = Utilities.timeDifferenceInMins(System.currentTimeMillis(), pushReceived / 1000, this.context)
            } else {
                this.timeSinceText?.visibility = View.GONE
            }

            // The listener is removed before the checkbox is set to the story's stored state.
            // Otherwise binding a recycled row would call checkItem or uncheckItem and change the
            // selection and action bar.
            this.checkbox?.setOnCheckedChangeListener(null)
            this.checkbox?.isChecked = story.selected
            this.checkbox?.setOnCheckedChangeListener({view, checked ->
                if(checked) {
                    // Passes this holder so checkItem can set the flag on the holder's
                    // currentStory.
                    checkItem(this)
                }
                else {
                    uncheckItem(this)
                }
            })
        }

        fun clearSelection() {
            this.checkbox?.isChecked = false
        }

        fun setSelected() {
            this.checkbox?.isChecked = true
        }
    }
}
