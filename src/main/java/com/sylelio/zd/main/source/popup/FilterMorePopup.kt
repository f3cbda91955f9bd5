/*
 * Builds a popup with two filter groups and reports the user's choices through moreFilterSelected:
 * displacement and energy type for the more tab, monthly pay and price ranges for any other tab.
 * Data flows from setFilter into FilterMoreAdapter, whose selected map collects one pick per
 * group. In single-choose mode each pick is sent at once as a one-item list and the bottom bar
 * with the ensure button is hidden; otherwise picks accumulate until ensure is pressed. setFilter
 * must run before setSelected, since the adapter matches selections only against groups already
 * loaded.
 */
package com.sylelio.zd.main.source.popup

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import androidx.core.util.valueIterator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.view.RoundedButton
import com.sylelio.zd.main.source.data.SourceFilterInfo

class FilterMorePopup(
    context: Context,
    private val singleChoose: Boolean,
    filterTabs: List<FilterTab>, myFilterTab: FilterTab
) : BaseFilterPopup(context, filterTabs, myFilterTab)  {

    private var filterMoreAdapter: FilterMoreAdapter? = null

    var moreFilterSelected: OnMoreFilterListener? = null

    init {
        contentView.findViewById<RoundedButton>(R.id.btn_filter_more_ensure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ensureClick()
            }
        })
        val layoutBottom = contentView.findViewById<RelativeLayout>(R.id.layout_bottom)
        // The bottom bar holds the ensure button, so single-choose mode has no confirm step and
        // picks are reported as they happen instead.
        layoutBottom.visibility = if (singleChoose) View.GONE else View.VISIBLE
        val rvFilterMore = contentView.findViewById<RecyclerView>(R.id.rv_filter_more)
        rvFilterMore.layoutManager = LinearLayoutManager(context)
        filterMoreAdapter = FilterMoreAdapter(context)
        contentView.findViewById<RecyclerView>(R.id.rv_filter_more).adapter = filterMoreAdapter
        if (singleChoose) {
            // Set only in single-choose mode; in multi mode the adapter still records picks in
            // selected, but nothing is reported until ensureClick.
            filterMoreAdapter?.moreFilterListener = object : OnFilterMoreSelectedListener {
                override fun moreSelected(filter: FilterItem) {
                    val singleSelectedFilter = ArrayList<FilterItem>()
                    singleSelectedFilter.add(filter)
                    moreFilterSelected?.moreFilter(singleSelectedFilter)
                }
            }
        }
    }

    override fun getContentId(): Int {
        return R.layout.popup_filter_more
    }

    override fun setSelected(selected: List<FilterItem>) {
        filterMoreAdapter?.setSelectedFilter(selected)
    }

    private fun ensureClick() {
        val selectedFilters = ArrayList<FilterItem>()
        // SparseArray iterates in ascending key order, so the list is ordered by filter type
        // rather than by click order; an untouched group contributes nothing, and an empty list is
        // still sent.
        filterMoreAdapter?.selected?.valueIterator()?.forEach {
            selectedFilters.add(it)
        }
        moreFilterSelected?.moreFilter(selectedFilters)
    }

    override fun setFilter(sourceFilterInfo: SourceFilterInfo?) {
        val filterTypeItems = ArrayList<FilterTypeItem>()
        // Every tab other than the more tab, not only the price tab, gets the monthly pay and
        // price groups.
        if (myFilterTab == FilterTab.FILTER_TYPE_MORE) {
            initMoreFilter(sourceFilterInfo, filterTypeItems)
        } else {
            initPriceFilter(sourceFilterInfo, filterTypeItems)
        }
        setData(filterTypeItems)
    }

    private fun initPriceFilter(sourceFilterInfo: SourceFilterInfo?, filterTypeItems: ArrayList<FilterTypeItem>) {
        // These type ids also pick the analytics event in FilterNormalAdapter. A null info still
        // adds both groups, each showing only the "all" entry.
        var filterItems = ArrayList<FilterItem>()
        sourceFilterInfo?.payMonthlyRanges?.forEachIndexed { index, rangeFilter ->
            filterItems.add(FilterItem(FilterItem.FILTER_MONTHLY_PAY, index, rangeFilter.rangeDesc))
        }
        filterTypeItems.add(FilterTypeItem("按照月付筛选", FilterItem.FILTER_MONTHLY_PAY, filterItems))

        filterItems = ArrayList()
        sourceFilterInfo?.priceRanges?.forEachIndexed { index, rangeFilter ->
            filterItems.add(FilterItem(FilterItem.FILTER_TYPE_PRICE, index, rangeFilter.rangeDesc))
        }
        filterTypeItems.add(FilterTypeItem("按照指导价筛选", FilterItem.FILTER_TYPE_PRICE, filterItems))
    }

    private fun initMoreFilter(sourceFilterInfo: SourceFilterInfo?, filterTypeItems: ArrayList<FilterTypeItem>) {
        // These type ids also pick the analytics event in FilterNormalAdapter. The index is the
        // option's position in the source list.
        var filterItems = ArrayList<FilterItem>()
        sourceFilterInfo?.engineDisplacementRanges?.forEachIndexed { index, rangeFilter ->
            filterItems.add(FilterItem(FilterItem.FILTER_TYPE_DISPLACEMENT, index, rangeFilter.rangeDesc))
        }
        filterTypeItems.add(FilterTypeItem("选择排量", FilterItem.FILTER_TYPE_DISPLACEMENT, filterItems))

        filterItems = ArrayList()
        sourceFilterInfo?.energyTypes?.forEachIndexed { index, kvFilter ->
            filterItems.add(FilterItem(FilterItem.FILTER_TYPE_ENERGY, index, kvFilter.value))
        }
        filterTypeItems.add(FilterTypeItem("选择能源类型", FilterItem.FILTER_TYPE_ENERGY, filterItems))
    }

    private fun setData(data: List<FilterTypeItem>) {
        filterMoreAdapter?.replaceAll(data)
    }
}
