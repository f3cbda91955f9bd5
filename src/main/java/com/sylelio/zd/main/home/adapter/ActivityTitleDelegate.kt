/*
 * Binds a title-only row by putting an ActivityTitleItem's text into tv_title. The view comes from
 * an ActivityTitleHolder.
 */
package com.sylelio.zd.main.home.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem
import kotlinx.android.synthetic.main.delegate_home_activity_title.view.*

class ActivityTitleDelegate(context: Context) : BaseAdapterDelegate(context) {
    override fun onBindViewHolder(item: DisplayItem, position: Int, holder: RecyclerView.ViewHolder) {
        // Items of any other type leave the view untouched instead of failing.
        if (item is ActivityTitleItem) holder.itemView.tv_title.text = item.title
    }

    // Accepts only ActivityTitleItem, so this delegate never claims activity or banner items.
    override fun isViewType(item: DisplayItem, position: Int): Boolean = item is ActivityTitleItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = ActivityTitleHolder(parent)
}
