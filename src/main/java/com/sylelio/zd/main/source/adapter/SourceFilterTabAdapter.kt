/*
 * Shows the filter tabs in a list, each with its name, and highlights a tab when its tabType
 * matches the current selection. A click sends a tracking event picked from the tab, then passes
 * the tab to onTabListener.
 */
package com.sylelio.zd.main.source.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.recycler.BaseAdapter
import com.sylelio.zd.main.source.popup.FilterTab

import kotlinx.android.synthetic.main.item_filter_tab.view.*

class SourceFilterTabAdapter(context: Context) : BaseAdapter<FilterTab>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SourceFilterTabHolder(parent)

    var onTabListener: OnFilterTabClickListener? = null
    // Setting this rebinds every row, so the highlight moves to the new tab; null leaves no tab
    // highlighted.
    var selected: FilterTab? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = getItem(position)
        itemView.tv_filter_tab.text = item.tabName
        itemView.tv_filter_tab.isSelected = item.tabType == selected?.tabType
        itemView.setOnClickListener {
            // The tab is compared with the FilterTab constants by equality; any other tab reports
            // the More event.
            when (item) {
                FilterTab.FILTER_TYPE_BRAND -> "KHC_homepage_Brand_click"
                FilterTab.FILTER_TYPE_TYPE -> "KHC_homepage_Type_click"
                FilterTab.FILTER_TYPE_PRICE -> "KHC_homepage_Price_click"
                else -> "KHC_homepage_More_click"
            }.also {
                BuriedHelper.sendCustomBuriedEvent(it)
            }
            onTabListener?.tabClick(item)
        }
    }

}
