/*
 * Adapter for plan tags that writes each tag's text and top icon into its row.
 */
package com.sylelio.zd.main.home.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapter

class PlanTagAdapter(context: Context) : BaseAdapter<PlanTag>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        PlanTagHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_plan_tag).let {
            it.setText(getItem(position).tag)
            // Only the top slot is set; the zeros clear the start, end and bottom drawables, and a
            // tagIcon of 0 shows no icon.
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, getItem(position).tagIcon, 0, 0
            )
        }
    }
}
