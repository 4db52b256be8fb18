/*
 * Builds the front-page header from a layout and exposes the story image slots, weather bar,
 * pull-to-refresh and corner ad to its caller. After inflation, onFinishInflate fills slots 0 to 2
 * (hero, left and right) on every device, and slots 3 to 10 only on tablets. setStory then binds a
 * story and click listener to a slot by index. The weather and refresh callbacks are stored as
 * fields and read when the event fires, so setting them after inflation still takes effect.
 */
package com.cyrarex.linmedia.app.customview

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.User
import com.cyrarex.linmedia.app.ads.AdHelper
import com.cyrarex.linmedia.app.model.storyblog.BaseStoryModel
import com.cyrarex.linmedia.app.views.HeadlineImageWidget
import com.cyrarex.linmedia.app.views.WeatherBarView

class FrontPageHeaderView @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var HERO_INDEX : Int = 0
    private val LEFT_INDEX : Int = 1
    private val RIGHT_INDEX : Int = 2

    /**
     * Eleven slots. On phones, slots 3 to 10 stay null.
     */
    private val imageHooks = arrayOfNulls<HeadlineImageWidget>(11)

    /**
     * The field is read at click time, so a listener set later replaces this no-op.
     */
    private var weatherClickListener: () -> Unit = { /* do nothing */ }
    fun setWeatherBarClickListener(listener: () -> Unit) {
        weatherClickListener = listener;
    }

    private var swipeRefreshListener: () -> Unit = {}
    fun setRefreshListener(listener : () -> Unit){
        swipeRefreshListener = listener

    }

    init{
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_front_page_header, this, true)
    }

    fun refreshComplete(){
        // The safe call leaves this a no-op when the swipe container is absent.
        findViewById<SwipeRefreshLayout>(R.id.header_swipe_container)?.isRefreshing = false
    }

    /**
     * The slots are filled here, so setStory and the hero-frame methods find empty slots if they
     * run before this.
     */
    public override fun onFinishInflate() {

        imageHooks[HERO_INDEX] = findViewById<View>(R.id.headlines_header_hero_image) as HeadlineImageWidget
        imageHooks[LEFT_INDEX] = findViewById<View>(R.id.headlines_header_image_left) as HeadlineImageWidget
        imageHooks[RIGHT_INDEX] = findViewById<View>(R.id.headlines_header_image_right) as HeadlineImageWidget
        (findViewById<View>(R.id.weather_bar_view) as WeatherBarView).setWeatherBarClickListener(View.OnClickListener {
            weatherClickListener()
        })
        val swipeRefreshView = findViewById<SwipeRefreshLayout>(R.id.header_swipe_container)
        swipeRefreshView?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            swipeRefreshListener()
            // The spinner is cleared as soon as the callback returns, even though refreshComplete
            // also clears it.
            swipeRefreshView?.isRefreshing = false
        })
        // Tablet layouts hold eight more image views. Phones skip these lookups, which leaves the
        // slots null.
        if(User.isOnTablet()){
            imageHooks[3] = findViewById(R.id.headlines_header_image_3)
            imageHooks[4] = findViewById(R.id.headlines_header_image_4)
            imageHooks[5] = findViewById(R.id.headlines_header_image_5)
            imageHooks[6] = findViewById(R.id.headlines_header_image_6)
            imageHooks[7] = findViewById(R.id.headlines_header_image_7)
            imageHooks[8] = findViewById(R.id.headlines_header_image_8)
            imageHooks[9] = findViewById(R.id.headlines_header_image_9)
            imageHooks[10] = findViewById(R.id.headlines_header_image_10)

        }
    }

    /**
     * Only phones get the corner ad.
     */
    fun initializeAds(categoryId : String){
        if(!User.isOnTablet()) {
            val frameLayout = findViewById<View>(R.id.corner_ad_holder) as ViewGroup
            // Clearing first keeps repeated calls from stacking several ads in the holder.
            frameLayout.removeAllViews()
            AdHelper.createFrontpageTiny(frameLayout, categoryId, "news")
        }

    }

    /**
     * For example, index 5 on a phone returns null and binds nothing. Any index of 11 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    fun setStory(story: BaseStoryModel, context: Context, index: Int, listener : OnClickListener): HeadlineImageWidget? {
        return setStory(story, context, imageHooks[index], listener )
    }

    private fun setStory(story: BaseStoryModel, context: Context, widget: HeadlineImageWidget?, listener : OnClickListener): HeadlineImageWidget? {
        widget?.initializeWithStory(story)
        widget?.setOnClickListener(listener)
        return widget
    }


    /**
     * This acts only on slot 0 and does nothing while that slot is null.
     */
    fun setHeroBreaking(){
        val breakingImage = imageHooks[HERO_INDEX]
        breakingImage?.setBreakingFrameOn()
    }

    fun removeHeroBreaking() {
        val breakingImage = imageHooks[HERO_INDEX]
        breakingImage?.removeBreakingFrameOn()
    }
}
