/*
 * A frame view with a four-column grid of filter tabs above a container of chips for the filters
 * now applied. Tab clicks reach filterTabClickListener through the adapter, which gets the
 * listener each time it is set, and setCurrentTab moves the highlight. setSelectedFilters rebuilds
 * the chips on every call. Deleting a chip or pressing reset only reports a new list through
 * filterFilterChangeListener, so the chips stay as they are until setSelectedFilters is called
 * again.
 */
package com.sylelio.zd.main.source.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.sylelio.zd.R
import com.sylelio.zd.main.source.popup.FilterItem
import com.sylelio.zd.main.source.popup.FilterTab

import kotlinx.android.synthetic.main.custom_source_filter_tab.view.*
import kotlinx.android.synthetic.main.item_filter_selected_item.view.*

class SourceFilterTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var filterTabClickListener: OnFilterTabClickListener? = null
        set(value) {
            field = value
            // The adapter does the click handling, so the listener is passed on to it here.
            filterTabAdapter.onTabListener = value
        }
    var filterFilterChangeListener: OnFilterFilterChangeLister? = null
    private val filterTabAdapter: SourceFilterTabAdapter

    init {
        inflate(context, R.layout.custom_source_filter_tab, this)
        view_tab_recycler.layoutManager = GridLayoutManager(context, 4)
        filterTabAdapter = SourceFilterTabAdapter(context)
        view_tab_recycler.adapter = filterTabAdapter
    }

    fun setTabs(tabs: List<FilterTab>) {
        filterTabAdapter.replaceAll(tabs)
    }

    fun setCurrentTab(filterTab: FilterTab?) {
        filterTabAdapter.selected = filterTab
    }

    fun setSelectedFilters(filters: List<FilterItem>) {
        // Old chips and their click handlers are dropped, so each call shows exactly the given
        // list.
        fl_filter_container.removeAllViews()
        if (filters.isNotEmpty()) {
            val layoutInflater = LayoutInflater.from(fl_filter_container.context)
            filters.forEach {
                layoutInflater.inflate(
                    R.layout.item_filter_selected_item,
                    fl_filter_container,
                    false
                ).apply {
                    // Guide price and monthly payment are labelled; other types show the bare value
                    tv_filter.text = when (it.filterType) {
                        FilterItem.FILTER_TYPE_PRICE -> "指导价: ${it.filterValue}"
                        FilterItem.FILTER_MONTHLY_PAY -> "月供: ${it.filterValue}"
                        else -> it.filterValue
                    }
                    // The handler reports a copy of the list without this item, and the caller's
                    // list is left unchanged. remove drops only the first equal element, so with
                    // duplicates one copy stays.
                    iv_delete.setOnClickListener { _ ->
                        val filterItems = mutableListOf<FilterItem>().also { copy ->
                            copy.addAll(filters)
                        }
                        filterItems.remove(it)
                        filterFilterChangeListener?.change(filterItems)
                    }
                    this@SourceFilterTabView.fl_filter_container.addView(this)
                }
            }
            // A reset chip is added after the filter chips, and only when at least one filter
            // exists. It reports an empty list.
            layoutInflater.inflate(
                R.layout.item_filter_reset_item,
                fl_filter_container,
                false
            ).apply {
                setOnClickListener {
                    filterFilterChangeListener?.change(emptyList())
                }
                this@SourceFilterTabView.fl_filter_container.addView(this)
            }
            fl_filter_container.visibility = View.VISIBLE
        } else {
            // With no filters the container is hidden and no reset chip is shown.
            fl_filter_container.visibility = View.GONE
        }
    }

}
