/*
 * Shows a category's images in one of two layouts, chosen by which views the inflated layout
 * contains. One is a large image above a horizontal strip of tappable thumbnails. The other is a
 * full-screen swipeable pager that hides the bottom navigation and toasts each image's short
 * title. initializeWithData is the entry point: it fills the images list, builds the chosen
 * layout, restores a given index and scroll offset, and requests a corner ad and a bottom banner.
 * currentIndex and currentScroll follow the user and are reported through the listeners from
 * setScrollListener and setIndexListener, and the corner ad's load callback re-runs the strip
 * layout.
 */
package com.cyrarex.linmedia.app.customview

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.toolbox.NetworkImageView
import com.elvador.linonesdkandroid.LinOneBanner
import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.adapter.GalleryAdapter
import com.cyrarex.linmedia.app.ads.AdBuilder
import com.cyrarex.linmedia.app.ads.AdHelper
import com.cyrarex.linmedia.app.ads.BuilderAdListener
import com.cyrarex.linmedia.app.event.SetNavHiddenEvent
import com.cyrarex.linmedia.app.model.GalleryModel
import com.cyrarex.linmedia.app.net.ImageCache
import com.cyrarex.linmedia.app.presenter.GalleryInterface
import com.cyrarex.linmedia.app.util.OnMainThread
import com.cyrarex.linmedia.app.utils.Utilities
import com.cyrarex.linmedia.app.views.CustomViewPager
import com.cyrarex.linmedia.app.views.ObservableHorizontalScrollView
import com.cyrarex.linmedia.app.views.PageTitleBar

class GalleryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle), GalleryInterface {
    /**
     * Entries read by the thumbnail strip and GalleryPagerAdapter; refilled in place from the
     * model on each initializeWithData.
     */
    private val images = ArrayList<GalleryModel.GalleryImageModel>()
    private var galleryAdapter: GalleryAdapter? = null
    /**
     * Receives each new horizontal offset of the thumbnail strip; a no-op until setScrollListener
     * replaces it.
     */
    private var scrollListener: (Int) -> Unit = {}
    /**
     * Receives the newly shown image index from a thumbnail tap or a page change; a no-op until
     * setIndexListener replaces it.
     */
    private var indexListener: (Int) -> Unit = {}
    /**
     * Set only when this view posted a nav-hidden event, so detaching shows the navigation again
     * only in that case.
     */
    private var viewHidNav = false

    private val galleryPagerAdapter = GalleryPagerAdapter()

    /**
     * Starts at the index passed to initializeWithData, then follows thumbnail taps and page
     * swipes.
     */
    var currentIndex = 0
    /**
     * Last horizontal offset of the thumbnail strip in pixels, also the offset restored after the
     * startup delay.
     */
    var currentScroll = 0

    /**
     * Inflated with attachToRoot true, so the layout's views become children of this view and the
     * findViewById calls below search them.
     */
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_gallery, this, true)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * Order matters here: images must be filled before displayAction runs, and displayAction must
     * be set before the corner ad can load and call it.
     */
    override fun initializeWithData(categoryId: String, categoryName: String, galleryModel: GalleryModel, index: Int, scroll: Int) {
        findViewById<PageTitleBar>(R.id.title_bar)?.configureAttrs(
                categoryName,
                R.drawable.category_weather_icn,
                ContextCompat.getColor(context, R.color.header_grey))
        val cornerAdView = findViewById<ViewGroup>(R.id.corner_ad_holder)

        // Selections from this adapter end in onGalleryItemSelected, which only triggers a redraw.
        galleryAdapter = GalleryAdapter(context, images, object : GalleryAdapter.OnGalleryItemSelectedListener {
            override fun onGalleryItemSelected(position: Int) {
                onGalleryItemSelected(position, categoryId, categoryName)
            }
        }, categoryName)
        // Nullable var so the corner ad listener below calls whatever display step it holds at the
        // moment the ad loads.
        var displayAction: (() -> Unit)? = null
        currentIndex = index
        val scrollView = findViewById<ObservableHorizontalScrollView>(R.id.image_scroll_view)
        scrollView?.setScrollListener(
                object: ObservableHorizontalScrollView.ScrollListener {
                    override fun onScroll(scrollAmount: Int) {
                        currentScroll = scrollAmount
                        scrollListener(scrollAmount)
                    }
                }
        )
        currentScroll = scroll
        val delay = 150L
        // The saved offset is set 150 ms later on the main thread, after the thumbnail items added
        // further down are in the strip.
        OnMainThread(delay) {
            scrollView?.scrollX = currentScroll
        }

        // The strip container's presence selects the thumbnail layout; every other layout is
        // treated as the full-screen pager.
        if (findViewById<View>(R.id.scroll_view_linear_layout) != null) {
            val recyclerView: LinearLayout = findViewById(R.id.scroll_view_linear_layout)
            displayAction = { displayGallery(recyclerView, index )}
        } else {
            // Recorded so onDetachedFromWindow posts the matching show event.
            viewHidNav = true
            LinMediaApplication.postEvent(SetNavHiddenEvent(true))
            val recyclerView: CustomViewPager? = findViewById(R.id.image_pager)
            recyclerView?.adapter = object: PagerAdapter() {
                override fun isViewFromObject(view: View?, obj: Any?): Boolean = view == obj
                // Gives zero pages when the model has no image list.
                override fun getCount(): Int = galleryModel?.images?.size ?: 0
                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    container.removeView(obj as View)
                }

                // Each page is a full-size ImageView built in code, and destroyItem removes that
                // same view object.
                override fun instantiateItem(container: ViewGroup?, position: Int): Any {
                    val url = galleryModel.images?.get(position)?.url
                    val holder = ImageView(context)
                    Utilities.loadImageOrGif(holder, url)
                    holder.scaleType = ImageView.ScaleType.FIT_CENTER
                    holder.setBackgroundColor(ContextCompat.getColor(context, R.color.image_background))
                    holder.layoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                    container?.addView(holder)

                    return holder
                }

            }
            // Kept so each new title toast cancels the previous one, so fast swipes replace the
            // toast instead of queuing several.
            var lastToast: Toast? = null
            val displayTitleToast: (Int) -> Unit = { position ->
                lastToast?.cancel()
                val inflater = LayoutInflater.from(context)
                val layout: View = inflater.inflate(R.layout.toast_gallery, findViewById<ViewGroup>(R.id.toast_layout_root))

                val title = galleryModel.images?.get(position)?.shortTitle

                val text: TextView = layout.findViewById(R.id.text)
                text.text = title


                lastToast = Toast(context)
                lastToast?.view = layout
                lastToast?.duration = Toast.LENGTH_SHORT
                val yOffset = Utilities.convertDpToPixel(20F, context)
                lastToast?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, yOffset)
                lastToast?.show()
            }
            recyclerView?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) { }
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
                // A page change shows its short title, records the index and reports it to the
                // index listener, in that order.
                override fun onPageSelected(position: Int) {
                    displayTitleToast(position)
                    currentIndex = position

                    indexListener(position)
                }
            })

            // The starting page's title is toasted directly; if the pager also fires
            // onPageSelected, that toast cancels this one rather than stacking.
            recyclerView?.currentItem = currentIndex
            displayTitleToast(currentIndex)

            // The pager has nothing to redo after images load, so the corner ad callback does
            // nothing in this layout.
            displayAction = { }
        }
        // displayGallery reads this list, so it is filled before displayAction runs.
        images.clear()
        images.addAll(galleryModel.images)

        displayAction()

        // When the corner ad loads, displayAction runs again so displayGallery re-measures against
        // the corner holder's visibility; this also resets the large image to the index passed in,
        // not to currentIndex.
        AdHelper.init(cornerAdView)
                .setPosition("lin-category-sponsored-by")
                .setCategoryId(categoryId)
                .setSize(AdBuilder.SIZE_TINY)
                .setPageType(categoryName)
                .setListener(object : BuilderAdListener {
                    override fun onAdFailedToLoad(adView: LinOneBanner?, errorCode: Int) { }

                    override fun onAdLoaded(adView: LinOneBanner?) {
                        displayAction?.invoke()
                    }

                    override fun onAdOpened(adView: LinOneBanner?) { }

                    override fun onAdClosed(adView: LinOneBanner?) { }
                })
                .setExtendedIu()
                .create()

        // Emptied first so the container holds only the banner created here, even when
        // initializeWithData runs again.
        findViewById<ViewGroup>(R.id.static_bottom_ad_container)?.let {
            it.removeAllViews()
            AdHelper.init(it)
                    .setPosition("lin-article-anchored")
                    .setSize(AdBuilder.SIZE_BANNER)
                    .setPageType(categoryName)
                    .setCategoryId(categoryId)
                    .setExtendedIu()
                    .create()
        }

    }

    override fun setScrollListener(listener: (Int) -> Unit) {
        scrollListener = listener
    }

    override fun setIndexListener(listener: (Int) -> Unit) {
        indexListener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only undoes a hide that this view requested itself.
        if (viewHidNav) {
            LinMediaApplication.postEvent(SetNavHiddenEvent(false))
        }
    }


    /**
     * Always reports the back press as handled and does nothing else.
     */
    fun onBackPressed(): Boolean = true


    /**
     * The position and category arguments are unused; the method only schedules a redraw.
     */
    private fun onGalleryItemSelected(position: Int, categoryId: String, categoryName: String) {

        invalidate()
    }

    /**
     * Makes both adapters re-read images after the list changes.
     */
    private fun displayGalleryForPhone() {
        galleryAdapter?.notifyDataSetChanged()
        galleryPagerAdapter.notifyDataSetChanged()

    }
    /**
     * Sizes the large image and the strip from the screen, shows the image at initialIndex, then
     * rebuilds every thumbnail. It runs once on setup and again when the corner ad loads.
     */
    private fun displayGallery(recyclerView: LinearLayout? = null, initialIndex: Int = 0) {

        val inflater = LayoutInflater.from(context)

        val selectedImage = findViewById<ImageView>(R.id.image)
        val selectedImageText = findViewById<TextView>(R.id.gallery_item_title)
        // With no images the sizing and preview step is skipped and the strip is only emptied.
        if (images.size > 0) {
            // These casts require the large image to sit in a LinearLayout and the strip in a
            // FrameLayout; other parent types throw ClassCastException.
            val lp = selectedImage?.layoutParams as LinearLayout.LayoutParams?
            val displayMetrics = context.resources.displayMetrics
            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels
            val calculatedWidth = width - Utilities.convertDpToPixel(16F, context)
            // The image is the screen width less 16 dp and 70% as tall, e.g. 1080 px at density 3
            // gives 1032 px wide and 722 px high (722.4 truncated).
            val calculatedHeight = (calculatedWidth * 0.7F).toInt()
            lp?.width = calculatedWidth
            lp?.height = calculatedHeight
            selectedImage?.layoutParams = lp
            selectedImage?.requestLayout()

            val lpScroll = recyclerView?.layoutParams as FrameLayout.LayoutParams?
            val slushHeight = Utilities.convertDpToPixel(92F, context)
            val bottomAdHeight = context.resources.getDimensionPixelSize(R.dimen.banner_ad_height)
            // Read at call time, which is why the ad callback re-runs this method once the holder
            // may have changed.
            val cornerAdShowing = findViewById<View>(R.id.corner_ad_holder).visibility != View.GONE
            val cornerAdHeight = if (cornerAdShowing) Utilities.convertDpToPixel(43F, context) else 0

            var toolbarHeight = 0


            val tv = TypedValue()
            // The toolbar height stays 0 when the theme does not resolve actionBarSize.
            if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
                toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)

            val navBarHeight = context.resources.getDimension(R.dimen.bottom_navbar_height).toInt()

            // The thumbnail strip gets whatever screen height is left after the image, ads and bars
            val listHeight = height - (calculatedHeight + bottomAdHeight + toolbarHeight + navBarHeight + slushHeight + cornerAdHeight)
            // Example at density 3 on a 1920 px tall screen: image 722, bottom ad 150, toolbar
            // 168, nav bar 168, slush 276 and corner ad 129 sum to 1613, so listHeight is 307 px,
            // under the 550 px cap.
            lpScroll?.height = Math.min(listHeight, 550)

            recyclerView?.layoutParams = lpScroll
            recyclerView?.requestLayout()

            // initialIndex must be a valid position in images.
            Utilities.loadImageOrGif(selectedImage, images[initialIndex].url)
            selectedImageText?.text = images[initialIndex].title

        }

        // Cleared before rebuilding so repeated calls, such as the one from the corner ad
        // callback, do not duplicate thumbnails.
        recyclerView?.removeAllViews()
        images.forEachIndexed { index, image ->
            val item = inflater.inflate(R.layout.gallery_item, recyclerView, false)
            val itemUrl = image.url
            val itemTitle = image.title
            val imageView = item.findViewById<NetworkImageView>(R.id.image)

            // Thumbnails load through NetworkImageView with ImageCache's cache-free loader, while
            // the large image goes through Utilities.loadImageOrGif.
            imageView.setImageUrl(itemUrl, ImageCache.getCacheFreeLoader())
            val tv = item.findViewById<TextView>(R.id.title)
            val shortTitle = image.shortTitle
            tv.text = shortTitle

            // A tap swaps the large image and full title without rebuilding the strip, then
            // records and reports the loop's captured index.
            item.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    Utilities.loadImageOrGif(selectedImage, itemUrl)
                    selectedImageText?.text = itemTitle
                    currentIndex = index
                    indexListener(index)
                }

            })

            recyclerView?.addView(item)
        }
    }


    /**
     * Pages over images with the full title and image from gallery_full_page_item; its count
     * follows the list, so list changes need notifyDataSetChanged, as in displayGalleryForPhone.
     */
    private inner class GalleryPagerAdapter: PagerAdapter() {
        override fun getCount() = images.size
        override fun isViewFromObject(view: View, obj: Any) = (view == obj)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(context)
            val fullPage = inflater.inflate(R.layout.gallery_full_page_item, container, false)

            val imageItem = images[position]
            val titleText = imageItem.title
            val fullImage = imageItem.url

            fullPage.findViewById<TextView>(R.id.full_page_title).text = titleText
            Utilities.loadImageOrGif(fullPage.findViewById<ImageView>(R.id.full_page_image), fullImage)

            container.addView(fullPage)
            return fullPage
        }

        /**
         * Removes the page view that instantiateItem added and returned.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

    }
}
