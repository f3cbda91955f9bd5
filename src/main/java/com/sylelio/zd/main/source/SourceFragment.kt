/*
 * Hosts a ViewPager of two finance product pages under a CustomTabView. It sends a custom event
 * through BuriedHelper whenever a page is selected. It also switches to the page index carried by
 * the latest sticky SourceFilterFromWeb message.
 */
package com.sylelio.zd.main.source

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseStatusFragment
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.main.source.adapter.SourceSubAdapter
import com.sylelio.zd.main.source.data.FinanceProduct
import com.sylelio.zd.main.source.data.SourceFilterFromWeb

class SourceFragment : BaseStatusFragment() {

    /**
     * The order sets the page indices: 0 is PRODUCT_TWO and 1 is PRODUCT_ONE. onPageSelected maps
     * positions back through this list.
     */
    val tabs = listOf(FinanceProduct.PRODUCT_TWO, FinanceProduct.PRODUCT_ONE)

    override fun getContentLayoutId(): Int =
        R.layout.fragment_source

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.app_name)
        setLeftBtn(null)
        val adapter = SourceSubAdapter(childFragmentManager, tabs)
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Any tab other than PRODUCT_TWO gets the second event name.
                val ev = when (tabs[position]) {
                    FinanceProduct.PRODUCT_TWO -> "KHC_page_SYH"
                    else -> "KHC_page_QSH"
                }
                BuriedHelper.sendCustomBuriedEvent(ev)
            }
        })
        // Must run after the adapter is set, so the tab view reads a nonzero page count.
        requireView().findViewById<CustomTabView>(R.id.view_tab)
            .setupWithViewPager(requireView().findViewById(R.id.view_pager))
        // observeSticky also delivers a value posted before this view existed, and stops with the
        // view's lifecycle.
        LiveEventBus.get().with(SourceFilterFromWeb.KEY_SOURCE_REQUEST, SourceFilterFromWeb::class.java)
            .observeSticky(viewLifecycleOwner, Observer<SourceFilterFromWeb> {
                val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
                // type is used directly as the page index. For example, 1 selects PRODUCT_ONE.
                viewPager.currentItem = it.type
            })
    }

}
