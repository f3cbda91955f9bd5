/*
 * Binds PlanTag entries into rows built by PlanTagHolder, showing each tag's text with its icon
 * drawn beside the text view.
 */
package com.sylelio.zd.main.source.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.base.recycler.BaseAdapter

import kotlinx.android.synthetic.main.item_list_plan_tag.view.*

class PlanTagAdapter(context: Context): BaseAdapter<PlanTag>(context) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var itemView = holder.itemView
        itemView.tv_plan_tag.text = getItem(position).tag
        // The relative variant puts the icon at the start edge, left in left-to-right layouts and
        // right in right-to-left ones. Zeros leave the other edges empty, and intrinsic bounds
        // draw the icon at its own size.
        itemView.tv_plan_tag.setCompoundDrawablesRelativeWithIntrinsicBounds(getItem(position).tagIcon,0,0,0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PlanTagHolder(parent)
    }
}
