/*
 * Row holder for a filter group; its nested option list gets a three-column grid once at creation,
 * so each bind only swaps the adapter.
 */
package com.sylelio.zd.main.source.popup

import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class FilterMoreHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_filter_item_more) {
    init {
        val rvFilterItemMore = itemView.findViewById<RecyclerView>(R.id.rv_filter_item_more)
        rvFilterItemMore.layoutManager = GridLayoutManager(context, 3)
    }
}
