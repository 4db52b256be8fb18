/*
 * Shows a live stream's screen: it inflates its own layout, passes play-button taps to a callback
 * that can be swapped, lists a StreamModel's events and requests three ads. A presenter drives it
 * through the LiveStreamInterface methods. initializeWithStream fills mEntries, the same list the
 * adapter reads, and refreshes it. setPreviewUrl loads the preview image. setVideoClickListener
 * replaces the tap action at any time, because the button's listener reads the callback only when
 * tapped.
 */
package com.cyrarex.linmedia.app.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.android.volley.toolbox.NetworkImageView
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.ads.AdBuilder
import com.cyrarex.linmedia.app.ads.AdHelper
import com.cyrarex.linmedia.app.model.videostream.StreamModel
import com.cyrarex.linmedia.app.net.ImageCache
import com.cyrarex.linmedia.app.presenter.LiveStreamInterface

class LiveStreamingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LiveStreamInterface {
    /**
     * The adapter is given this very list, not a copy, so clearing and refilling it, then calling
     * notifyDataSetChanged, is what changes the visible rows.
     */
    private val mEntries: MutableList<EventsItem> = ArrayList()

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.view_live_stream, this, true)
        val container = findViewById<View>(R.id.stream_play_button)
        // The lambda reads videoTouchEvent at tap time, so an action set later through
        // setVideoClickListener still applies; until then the tap does nothing.
        container.setOnClickListener { videoTouchEvent() }
    }

    private var categoryId:String? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun initializeWithStream(streamModel: StreamModel) {
        val eventsListView = findViewById<ListView>(R.id.events_list)
        // Each call attaches a fresh adapter over the shared mEntries list, replacing any earlier
        // one on the list view.
        val adapter = EventsArrayAdapter(context, 0, mEntries)
        eventsListView.adapter = adapter
        // Clearing first keeps a repeated call from adding a second copy of the events; an empty
        // events list leaves the list view with no rows.
        mEntries.clear()

        // Each event becomes one row, with its title as the first line and timedesc as the second.
        for (evt in streamModel.events) {
            mEntries.add(EventsItem(evt.title, evt.timedesc))
        }
        adapter.notifyDataSetChanged()

        if (context != null) {
            // Each ad slot is emptied before a new ad is requested, so calling this again does not
            // leave stale ad views behind. All three ads use page type "stream" and differ in size
            // and position.
            val adContainerHolder = findViewById<LinearLayout>(R.id.static_bottom_ad_container)
            adContainerHolder?.removeAllViews()
            AdHelper.init(adContainerHolder).setCategoryId(categoryId).setSize(AdBuilder.SIZE_BANNER).setPosition("lin-river-last").setPageType(
                "stream")
                    .create()

            // The inline block ad is requested only when this container exists in the inflated
            // layout.
            val anchoredAdHolder = findViewById<ViewGroup>(R.id.story_inline_ad_container)
            if (anchoredAdHolder != null) {
                anchoredAdHolder.removeAllViews()
                AdHelper.init(anchoredAdHolder).setCategoryId(categoryId).setSize(AdBuilder.SIZE_BLOCK).setPosition("lin-media-anchored").setPageType(
                    "stream")
                        .create()
            }

            // The tiny corner ad is requested under the "lin-sponsored-by" position.
            val adCornerHolder = findViewById<ViewGroup>(R.id.corner_ad_holder)
            adCornerHolder?.removeAllViews()
            AdHelper.init(adCornerHolder).setCategoryId(categoryId).setSize(AdBuilder.SIZE_TINY).setPosition("lin-sponsored-by").setPageType(
                "stream")
                    .create()
        }
    }

    override fun setPreviewUrl(url: String) {
        val preview = findViewById<NetworkImageView>(R.id.stream_preview)
        // The shared default image loader fetches the URL. Nothing happens if the preview view is
        // absent.
        preview?.setImageUrl(url, ImageCache.getDefaultImageLoader())
    }

    /**
     * Defaults to a no-op so that a tap before setVideoClickListener is harmless.
     */
    private var videoTouchEvent: () -> Unit = {}

    override fun setVideoClickListener(action: () -> Unit) {
        videoTouchEvent = action
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    private class EventsArrayAdapter(context: Context, textViewResourceId: Int, objects: List<EventsItem>) :
            ArrayAdapter<EventsItem>(context, textViewResourceId, objects) {

        /**
         * Reuses convertView when the list offers one and inflates a stream_event_row only
         * otherwise. The ViewHolder is cached under the stream_view_holder tag, so the child
         * lookups run once per row view, not once per bind.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v = convertView
            if (v == null) {
                val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(R.layout.stream_event_row, null)
            }

            var viewHolder: ViewHolder? = v!!.getTag(R.id.stream_view_holder) as ViewHolder?
            if (viewHolder == null) {
                viewHolder = ViewHolder(v)
                v.setTag(R.id.stream_view_holder, viewHolder)
            }

            if (position % 2 == 0) {
                v.setBackgroundColor(Color.WHITE)
            } else {
                v.setBackgroundColor(Color.WHITE)
            }

            // Rows come straight from mEntries, in insertion order.
            val entry = getItem(position)

            viewHolder!!.title.text = entry.title
            viewHolder.description.text = entry.descripton

            return v
        }

        /**
         * Looks up the title and description TextViews once and stores itself on the row view.
         */
        private class ViewHolder constructor(v: View) {
            var title: TextView
            var description: TextView

            init {
                title = v.findViewById(R.id.events_title) as TextView
                description = v.findViewById(R.id.events_description) as TextView
                v.setTag(R.id.stream_view_holder, this)
            }
        }
    }

    inner class EventsItem constructor(val title: String, val descripton: String)
}
