/*
 * Renders SettingItem rows. isViewType matches them, onCreateViewHolder inflates a SettingHolder,
 * and onBindViewHolder copies the title and attaches the item's click listener to the whole row.
 */
package com.sylelio.zd.main.mine.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem

class SettingItemDelegate(context: Context) : BaseAdapterDelegate(context) {

        override fun isViewType(item: DisplayItem, position: Int): Boolean {
                return item is SettingItem
        }

        override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
                return SettingHolder(parent)
        }

        override fun onBindViewHolder(
                item: DisplayItem,
                position: Int,
                holder: RecyclerView.ViewHolder
        ) {
                // Items that are not SettingItem are ignored, which also enables the smart cast
                // below.
                if (item !is SettingItem) {
                        return
                }
                val itemView = holder.itemView
                itemView.findViewById<TextView>(R.id.tv_title).text = item.title
                // The listener is set on every bind, replacing the one a recycled holder kept from
                // its previous item.
                holder.itemView.setOnClickListener(item.click)
        }
}
