/*
 * Draws a sliding bar that tracks a ViewPager's scroll position under a row of tab views. Setting
 * pager registers a scroll listener that stores the page index and fraction, then calls
 * invalidate. onDraw then blends the width and left edge of the current and next tab views from
 * setItemViews. Tapping a tab view pages to it. pager and the item views can be set in either
 * order, since each tap reads pager only when it happens.
 */
package com.cyrarex.linmedia.app.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

class ViewPagerSliderIndicator @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    var pager:ViewPager? = null
        set(value) {
            field = value
            // Each assignment adds a new listener to the given pager; null only clears the field.
            value?.addOnPageChangeListener(object:ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                // position is the page at the left edge and positionOffset runs from 0 to 1 toward
                // the next page, so these two values are enough to place the bar mid-swipe.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    selectedItem = position
                    itemOffset = positionOffset
                    invalidate()
                }

            })
        }
    private var itemOffset = 0f
    private var selectedItem = 0
    private var list:List<View>? = null

    private val indicatorPaint:Paint by lazy {
        val p = Paint()
        // Opaque white.
        p.color = 0xffffffff.toInt()
        p.strokeWidth = 8f
        p.isAntiAlias = true
        p.style = Paint.Style.STROKE
        p.textSize = 48f
        p
    }

    init {
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The stroke is two thirds of the view height and centred at h minus half of it, so its
        // lower edge sits on the bottom. For example, h = 30 gives stroke 20 at y = 20, covering
        // 10 to 30.
        val desiredStrokeHeight = 0.667f * h
        indicatorPaint.strokeWidth = desiredStrokeHeight
        val currentItem = list?.get(selectedItem)
        val count = list?.size ?: 0
        // The last item has no successor, so it blends with itself and the bar stays put.
        val nextItem = if (selectedItem < count -1) list?.get(selectedItem + 1) else currentItem
        // Linear blend by itemOffset. For example, current width 100 at left 0 and next width 200
        // at left 100 at offset 0.25 give width 125 and left 25.
        val desiredStrokeWidth = if (currentItem != null && nextItem != null) {
            (1-itemOffset)*currentItem.measuredWidth + itemOffset*nextItem.measuredWidth
        } else {
            // With no item views, a fixed 100-pixel bar is drawn starting at x = 50.
            100f
        }
        val itemLeft = if (currentItem != null && nextItem != null) {
            (1-itemOffset)*currentItem.left + itemOffset*nextItem.left
        } else {
            desiredStrokeWidth/2
        }

        val line = Path()
        line.moveTo(itemLeft, h - (desiredStrokeHeight/2))
        line.lineTo(itemLeft + desiredStrokeWidth, h - (desiredStrokeHeight/2))
        canvas.drawPath(line, indicatorPaint)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setItemViews(list: List<View>) {
        this.list = list
        // Each view captures its own index i, so a tap smooth-scrolls the pager to the matching
        // page; nothing happens while pager is null.
        list.forEachIndexed { i, view ->  view.setOnClickListener {
            pager?.setCurrentItem(i, true)
        }}
    }
}
