package com.sylelio.zd.base.pager.vp

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

/**
 * Looping pager adapter: with more than one item it reports LOOP_COUNT pages, and page position
 * shows item position % realCount. A single item (or none) does not loop.
 */
abstract class BaseViewPagerAdapter<T>(protected val mData: MutableList<T>) : PagerAdapter() {

    companion object {
        // Large enough to scroll either way for long, small enough that page offsets fit an Int.
        const val LOOP_COUNT = 10000
    }

    /**
     * The number of real items, which is what the indicators show.
     */
    val realCount: Int
        get() = mData.size

    abstract fun newView(realPos: Int): View

    fun getRealPosition(position: Int): Int = if (realCount == 0) 0 else position % realCount

    override fun getCount(): Int = if (realCount > 1) LOOP_COUNT else realCount

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = newView(getRealPosition(position))
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
