/*
 * Shows a single filter group in a three-column grid and reports each pick at once through
 * normalFilterSelected. Only the type tab fills it, from carStyles; for any other tab setFilter
 * does nothing and no adapter exists. Each setFilter builds a new adapter, dropping the previous
 * pick, so setSelected belongs after it.
 */
package com.sylelio.zd.main.source.popup

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.main.source.data.SourceFilterInfo

class FilterNormalPopup(
    context: Context,
    filterTabs: List<FilterTab>, myFilterTab: FilterTab
) : BaseFilterPopup(context, filterTabs, myFilterTab)  {

    var normalFilterSelected: OnNormalFilterListener? = null

    private var filterNormalAdapter: FilterNormalAdapter? = null

    init {
        contentView.findViewById<RecyclerView>(R.id.rv_filter_normal).apply {
            layoutManager = GridLayoutManager(context, 3)
        }
    }

    override fun getContentId(): Int {
        return R.layout.popup_filter_normal
    }

    override fun setFilter(sourceFilterInfo: SourceFilterInfo?) {
        when (myFilterTab) {
            FilterTab.FILTER_TYPE_TYPE -> setTypeFilter(sourceFilterInfo)
            else -> {}
        }
    }

    private fun setTypeFilter(sourceFilterInfo: SourceFilterInfo?) {
        val filterItems = ArrayList<FilterItem>()
        sourceFilterInfo?.carStyles?.forEachIndexed { index, kvFilter ->
            filterItems.add(FilterItem(FilterItem.FILTER_TYPE_TYPE, index, kvFilter.value))
        }
        // The type id matches the type case of the analytics event in FilterNormalAdapter.
        setData(FilterTypeItem("类型", FilterItem.FILTER_TYPE_TYPE, filterItems))
    }

    private fun setData(data: FilterTypeItem) {
        filterNormalAdapter = FilterNormalAdapter(context, data.filterType)
        filterNormalAdapter?.addAll(data.filters)
        filterNormalAdapter?.selectedListener = object : OnFilterNormalSelectedListener {
            override fun normalSelected(filter: FilterItem) {
                normalFilterSelected?.normalFilter(filter)
            }
        }
        contentView.findViewById<RecyclerView>(R.id.rv_filter_normal).adapter = filterNormalAdapter
    }

    override fun setSelected(selected: List<FilterItem>) {
        // Cleared first, so a list without this group's type falls back to the all entry; with
        // several matches the last one wins.
        filterNormalAdapter?.filterSelected = null
        selected.forEach {
            if (it.filterType == filterNormalAdapter?.filterType) {
                // This sets the value read on the next bind; the grid is not refreshed here.
                filterNormalAdapter?.filterSelected = it
            }
        }
    }
}
