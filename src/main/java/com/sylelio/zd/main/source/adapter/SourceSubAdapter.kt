/*
 * Feeds a ViewPager one SourceSubFragment per FinanceProduct in the given list, in list order.
 * Each page is titled by the product's desc. Under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
 * page on screen reaches the resumed state.
 */
package com.sylelio.zd.main.source.adapter

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sylelio.zd.main.source.SourceSubFragment
import com.sylelio.zd.main.source.data.FinanceProduct

//每个金融产品对应一页SourceSubFragment
class SourceSubAdapter(
    fragmentManager: FragmentManager,
    private val products: List<FinanceProduct>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val subFragments = SparseArray<SourceSubFragment?>()

    override fun getCount(): Int {
        return products.size
    }

    override fun getItem(position: Int): Fragment {
        val fragment: SourceSubFragment? = subFragments.get(position)
        // With no cached fragment at this position, a new page is created from the product's
        // integer type, for example 2 for PRODUCT_TWO.
        return fragment ?: SourceSubFragment.newInstance(products[position].type)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // For PRODUCT_ONE the tab title is "轻松还".
        return products[position].desc
    }
}
