/*
 * Lists filter groups, each row titled and holding its own grid of options driven by a fresh
 * FilterNormalAdapter. The chosen option for each group lives here in selected, keyed by filter
 * type, so it survives the inner adapters being rebuilt on every bind. Inner picks are written
 * back into it and forwarded to moreFilterListener.
 */
package com.sylelio.zd.main.source.popup

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapter

class FilterMoreAdapter(context: Context) : BaseAdapter<FilterTypeItem>(context) {

    /**
     * Holds at most one item per filter type; a missing key means the group's all entry is shown
     * as chosen.
     */
    val selected: SparseArray<FilterItem> = SparseArray()

    var moreFilterListener: OnFilterMoreSelectedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FilterMoreHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is FilterMoreHolder) {
            return
        }
        val itemView = holder.itemView
        val filterTypeItem = getItem(position)
        val tvFilterItemTitle = itemView.findViewById<TextView>(R.id.tv_filter_item_more_title)
        tvFilterItemTitle.text = filterTypeItem.title

        val filterItemAdapter = FilterNormalAdapter(itemView.context, filterTypeItem.filterType).apply {
            filterSelected = selected[filterTypeItem.filterType]
            replaceAll(filterTypeItem.filters)
            selectedListener = object : OnFilterNormalSelectedListener {
                override fun normalSelected(filter: FilterItem) {
                    // Picking the all entry stores that entry here too, so it is reported like any
                    // other option.
                    selected.put(filter.filterType, filter)
                    moreFilterListener?.moreSelected(filter)
                }
            }
        }
        val rvFilterMoreItem = itemView.findViewById<RecyclerView>(R.id.rv_filter_item_more)
        rvFilterMoreItem.adapter = filterItemAdapter
    }

    fun setSelectedFilter(filters: List<FilterItem>) {
        // Only types present in data are kept, and the first matching item per type wins; called
        // before data is set, this leaves selected empty.
        selected.clear()
        data.forEach { filterTypeItem ->
            for (filterItem in filters) {
                if (filterTypeItem.filterType == filterItem.filterType) {
                    selected.put(filterItem.filterType, filterItem)
                    break
                }
            }
        }
        notifyDataSetChanged()
    }
}
