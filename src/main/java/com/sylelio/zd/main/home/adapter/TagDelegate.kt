/*
 * Delegate for TagItem rows. It matches items by type, inflates a TagHolder and binds no data.
 */
package com.sylelio.zd.main.home.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem

class TagDelegate(context: Context) : BaseAdapterDelegate(context) {

    override fun isViewType(item: DisplayItem, position: Int): Boolean {
        return item is TagItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return TagHolder(parent)
    }

    /**
     * There is nothing to bind, so the row shows only its inflated layout.
     */
    override fun onBindViewHolder(item: DisplayItem, position: Int, holder: RecyclerView.ViewHolder) {
    }
}
