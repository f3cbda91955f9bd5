/*
 * Draws the clear-history row and passes a tap on its clear button to the listener held by the
 * HistoryClearItem.
 */
package com.sylelio.zd.search.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem

class HistoryClearDelegate(context: Context) : BaseAdapterDelegate(context) {

    override fun isViewType(item: DisplayItem, position: Int): Boolean {
        return item is HistoryClearItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        HistoryClearHolder(parent)

    override fun onBindViewHolder(
        item: DisplayItem,
        position: Int,
        holder: RecyclerView.ViewHolder
    ) {
        // The type check also smart-casts item so that item.click can be reached; any other item
        // is left unbound.
        if (item !is HistoryClearItem) return
        // Each bind replaces the old click listener, so a recycled holder always calls the
        // listener of the item it shows now.
        holder.itemView.findViewById<ImageView>(R.id.btn_clear)
            .setOnClickListener { item.click.searchClear() }
    }
}
