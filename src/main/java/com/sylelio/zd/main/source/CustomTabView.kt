/*
 * Draws a row of page titles from a ViewPager's adapter, with an underline that follows the
 * scroll, and turns taps into page changes. Call setupWithViewPager first. It registers the two
 * inner listeners, which copy the page count, selected page and scroll position into fields and
 * then invalidate the view. onDraw reads only those fields and the adapter's titles: it paints the
 * selected title with a gradient and places the indicator by the live scroll offset. onTouchEvent
 * maps the x coordinate of a released touch to a slot index and asks the pager to move there.
 */
package com.sylelio.zd.main.source

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.sylelio.zd.base.util.dpToPx

class CustomTabView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Set by DOWN or MOVE and cleared by CANCEL and after UP. Only a touch that is still flagged
     * when UP arrives switches pages.
     */
    private var click = false
    /**
     * Selected page index. It decides which title gets the gradient, and lets onTouchEvent skip
     * tapping the page already shown.
     */
    private var itemCurrent = 0
    private var itemCount = 0

    /**
     * Left page and its fraction from onPageScrolled. onDraw adds them to place the indicator, so
     * it slides between slots during a swipe.
     */
    private var itemPosition = 0
    private var itemOffset = 0f

    /**
     * Kept as fields so that the same instances can be removed from a previous pager when another
     * one is attached.
     */
    private var myAdapterChangeListener = MyAdapterChangeListener()
    private val myPageChangeListener = MyPageChangeListener()
    private var myCurrentViewPager: ViewPager? = null

    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        textSize = context.dpToPx(15f).toFloat()
        color = Color.parseColor("#979797")
    }
    /**
     * Reused for every title in onDraw and overwritten on each loop pass.
     */
    private val textBounds = Rect()
    private val indicatorPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = context.dpToPx(2f).toFloat()
    }

    fun setupWithViewPager(viewPager: ViewPager?) {
        // Detaches only from a different, non-null pager. Passing null still removes the old
        // listeners and leaves the count at 0.
        if (myCurrentViewPager != null && myCurrentViewPager != viewPager) {
            myCurrentViewPager?.removeOnAdapterChangeListener(myAdapterChangeListener)
            myCurrentViewPager?.removeOnPageChangeListener(myPageChangeListener)
        }
        viewPager?.addOnAdapterChangeListener(myAdapterChangeListener)
        viewPager?.addOnPageChangeListener(myPageChangeListener)
        // A missing pager or adapter gives 0, so onDraw paints nothing and taps are ignored.
        itemCount = viewPager?.adapter?.count ?: 0
        itemCurrent = viewPager?.currentItem ?: 0
        myCurrentViewPager = viewPager
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Returns early when there are no pages, which also avoids dividing by zero below.
        if (itemCount <= 0) return
        // Integer division into equal slots. For example, a width of 1080 with 2 pages gives 540
        // per slot, so the title centres fall at 270 and 810.
        val itemWidth = measuredWidth / itemCount
        val itemCenterY = measuredHeight / 2f
        for (position: Int in 0 until itemCount) {
            val itemCenterX = itemWidth * (position + 0.5f)
            val title: CharSequence? = myCurrentViewPager?.adapter?.getPageTitle(position)
            val titleText = title.toString()
            textPaint.getTextBounds(titleText, 0, titleText.length, textBounds)
            // Centres the text box on the slot. drawText takes titleBottom as the baseline, so the
            // text box sits around itemCenterY.
            val titleLeft = itemCenterX - textBounds.width() / 2
            val titleRight = itemCenterX + textBounds.width() / 2
            val titleTop = itemCenterY - textBounds.height() / 2
            val titleBottom = itemCenterY + textBounds.height() / 2
            if (itemCurrent == position) {
                // The gradient spans only this title's box. It is cleared after drawing so the
                // other titles keep the plain grey paint.
                val shader = LinearGradient(
                    titleLeft,
                    titleTop,
                    titleRight,
                    titleBottom,
                    Color.parseColor("#00A6FE"),
                    Color.parseColor("#00DBF8"),
                    Shader.TileMode.REPEAT
                )
                textPaint.shader = shader
                canvas?.drawText(titleText, titleLeft, titleBottom, textPaint)
                textPaint.shader = null
            } else {
                canvas?.drawText(titleText, titleLeft, titleBottom, textPaint)
            }
        }
        // For example, with itemPosition 0, itemOffset 0.5 and slots of 540, the centre is 540,
        // halfway between the two titles.
        val indicatorCenterX = itemWidth * (itemPosition + itemOffset + 0.5f)
        // A 32dp-wide line centred on that point.
        val indicatorLeft = indicatorCenterX - context.dpToPx(32f) / 2
        val indicatorRight = indicatorCenterX + context.dpToPx(32f) / 2
        // Top and bottom are equal, so the line is horizontal, 14dp below the vertical centre.
        val indicatorTop = itemCenterY + context.dpToPx(14f)
        val indicatorBottom = itemCenterY + context.dpToPx(14f)
        // A new shader is built every frame because the line's ends move as the pager scrolls.
        indicatorPaint.shader = LinearGradient(
            indicatorLeft,
            indicatorTop,
            indicatorRight,
            indicatorBottom,
            Color.parseColor("#009CFF"),
            Color.parseColor("#00FFF4"),
            Shader.TileMode.REPEAT
        )
        canvas?.drawLine(
            indicatorLeft,
            indicatorTop,
            indicatorRight,
            indicatorBottom,
            indicatorPaint
        )
    }

    /**
     * Always returns true, so this view receives the rest of every gesture it starts.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Log.i("xyz", event.toString())
        when (event?.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                click = true
            }
            MotionEvent.ACTION_CANCEL -> {
                click = false
            }
            MotionEvent.ACTION_UP -> {
                if (click && itemCount > 0) {
                    val itemWidth = measuredWidth / itemCount
                    // Truncating division picks the slot. For example, x = 700 with slots of 540
                    // gives position 1.
                    val position = event.x.toInt() / itemWidth
                    Log.i("xyz", position.toString())
                    // Skips tapping the page already selected. The pager's callbacks then update
                    // the fields here.
                    if (position != itemCurrent) {
                        myCurrentViewPager?.setCurrentItem(position, true)
                    }
                }
                click = false
            }
        }
        return true
    }

    private inner class MyAdapterChangeListener : ViewPager.OnAdapterChangeListener {
        override fun onAdapterChanged(
            viewPager: ViewPager,
            oldAdapter: PagerAdapter?,
            newAdapter: PagerAdapter?
        ) {
            // Re-reads the count and selection only when a different adapter is set.
            if (newAdapter != oldAdapter) {
                itemCount = newAdapter?.count ?: 0
                itemCurrent = viewPager.currentItem
                invalidate()
            }
        }
    }

    private inner class MyPageChangeListener : ViewPager.OnPageChangeListener {
        /**
         * Called repeatedly during a swipe to feed the indicator position.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            itemPosition = position
            itemOffset = positionOffset
            invalidate()
        }

        /**
         * Moves the title highlight to the newly selected page.
         */
        override fun onPageSelected(position: Int) {
            itemCurrent = position
            invalidate()
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

}
