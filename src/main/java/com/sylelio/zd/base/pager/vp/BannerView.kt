/*
 * Pages of a BaseViewPagerAdapter are shown in a ViewPager, with a row of dots laid over its
 * bottom centre, and can be advanced on a timer. setAdapter stores the adapter, jumps to a page
 * near the middle of the looping range, then rebuilds the dots and reschedules the timer. The
 * page-change listener recolours the dots from the adapter's real position, so they follow both
 * swipes and timed moves. The timer runs on a main-looper Handler, and is scheduled only while
 * attached, with auto-scroll on and more than one real item.
 */
package com.sylelio.zd.base.pager.vp

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.sylelio.zd.base.util.dpToPx

/**
 * A looping ViewPager with a row of dots at the bottom, one per real item, the current one
 * highlighted. With auto-scroll on, it moves to the next page every INTERVAL ms while attached.
 */
class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val INTERVAL = 3000L
    }

    private val viewPager = ViewPager(context)
    private val indicatorLayout = LinearLayout(context)
    private val scrollHandler = Handler(Looper.getMainLooper())
    private var bannerAdapter: BaseViewPagerAdapter<*>? = null
    private var autoScroll = false
    private var showIndicators = false

    private val scrollTask = object : Runnable {
        override fun run() {
            // The task reposts itself after each move, so one post keeps advancing the pages every
            // INTERVAL ms until removeCallbacks stops it.
            viewPager.currentItem = viewPager.currentItem + 1
            scrollHandler.postDelayed(this, INTERVAL)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indicatorLayout, LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        ).apply { bottomMargin = context.dpToPx(8f) })
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectIndicator(position)
            }
        })
    }

    fun setAdapter(adapter: BaseViewPagerAdapter<*>) {
        bannerAdapter = adapter
        viewPager.adapter = adapter
        // Starts on the first real item in the middle of the looping range, so the user can
        // scroll both ways.
        val middle = adapter.count / 2
        // For count 10000 and realCount 3, middle is 5000, which has real position 2, so the pager
        // starts at 4998, whose real position is 0.
        viewPager.setCurrentItem(middle - adapter.getRealPosition(middle), false)
        updateIndicators()
        updateAutoScroll()
    }

    fun setAutoScroll(autoScroll: Boolean) {
        this.autoScroll = autoScroll
        updateAutoScroll()
    }

    fun showIndicators(show: Boolean) {
        showIndicators = show
        updateIndicators()
    }

    private fun updateAutoScroll() {
        // Removing first keeps repeated calls from starting a second chain of the task.
        scrollHandler.removeCallbacks(scrollTask)
        // With one item the adapter does not loop, so there is nowhere to scroll to.
        if (autoScroll && isAttachedToWindow && (bannerAdapter?.realCount ?: 0) > 1) {
            scrollHandler.postDelayed(scrollTask, INTERVAL)
        }
    }

    private fun updateIndicators() {
        indicatorLayout.removeAllViews()
        if (!showIndicators) return
        val count = bannerAdapter?.realCount ?: 0
        val dotSize = context.dpToPx(6f)
        for (i in 0 until count) {
            indicatorLayout.addView(View(context).apply {
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
            }, LinearLayout.LayoutParams(dotSize, dotSize).apply {
                leftMargin = dotSize / 2
                rightMargin = dotSize / 2
            })
        }
        // The new dots have no colour yet, so they are coloured for the current page right away.
        selectIndicator(viewPager.currentItem)
    }

    private fun selectIndicator(position: Int) {
        // Before any adapter is set, the dots are left as they are.
        val realPos = bannerAdapter?.getRealPosition(position) ?: return
        for (i in 0 until indicatorLayout.childCount) {
            (indicatorLayout.getChildAt(i).background as GradientDrawable)
                .setColor(if (i == realPos) Color.WHITE else Color.parseColor("#80FFFFFF"))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Any scheduling that setAdapter or setAutoScroll skipped while the view was unattached is
        // picked up here.
        updateAutoScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the timer so a detached pager is not moved; attaching schedules it again.
        scrollHandler.removeCallbacks(scrollTask)
    }
}
