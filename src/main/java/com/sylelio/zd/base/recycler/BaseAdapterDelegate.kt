/*
 * Narrows the library's AdapterDelegate to DisplayItem rows and splits binding in two: a full bind
 * when no payloads arrive, a partial bind otherwise.
 */
package com.sylelio.zd.base.recycler

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

abstract class BaseAdapterDelegate(val context: Context):AdapterDelegate<DisplayItem>(){
    override fun isForViewType(item: DisplayItem, position: Int) = isViewType(item,position)

    override fun onBindViewHolder(
        item: DisplayItem,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: MutableList<Any>) {
        if(payloads.isEmpty()){
            onBindViewHolder(item,position,holder)
        }else{
            onBindViewHolder(item,payloads,position,holder)
        }
    }

    abstract fun isViewType(item: DisplayItem, position: Int): Boolean
    abstract fun onBindViewHolder(item: DisplayItem, position: Int, holder: RecyclerView.ViewHolder)
    /**
     * Does nothing by default, so a payload notification leaves the row unchanged unless
     * overridden. BaseAdapter's notifyItemChanged sends no payload and reaches the full bind.
     */
    open fun onBindViewHolder(item: DisplayItem, payloads: List<Any>, position: Int, holder: RecyclerView.ViewHolder){}
}
