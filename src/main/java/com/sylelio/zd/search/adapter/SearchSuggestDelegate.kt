/*
 * Draws a search suggestion the same way as a history row but with its own layout, and sends the
 * tapped row's SearchInfo to the item's listener.
 */
package com.sylelio.zd.search.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem

class SearchSuggestDelegate(context: Context) : BaseAdapterDelegate(context) {

    override fun isViewType(item: DisplayItem, position: Int): Boolean = item is SearchSuggestItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return SearchSuggestHolder(parent)
    }

    override fun onBindViewHolder(
        item: DisplayItem, position: Int, holder: RecyclerView.ViewHolder
    ) {
        if (item !is SearchSuggestItem) return

        val itemView = holder.itemView
        val info = item.info

        itemView.findViewById<TextView>(R.id.tv_suggestion).apply {
            // The fields are joined without spaces, so brand "A", series "B" and model "C" read as
            // "ABC".
            text = "${info.brand}${info.series}${info.model}"
        }

        // Setting the listener again on each bind keeps a recycled row pointing at the item it
        // shows now.
        itemView.setOnClickListener { item.click.searchClick(info) }
    }
}
