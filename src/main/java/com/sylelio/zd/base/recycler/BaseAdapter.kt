/*
 * Holds a RecyclerView adapter's rows in a mutable list and pairs each of its edit methods with a
 * change notification. Bulk and structural edits call notifyDataSetChanged, so the whole list is
 * refreshed; update and replace notify a single position instead.
 */
package com.sylelio.zd.base.recycler

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public and mutable: edits made on it directly send no notification.
     */
    val data: MutableList<T> = ArrayList()

    fun add(item: T) {
        data.add(item)
        notifyDataSetChanged()
    }

    fun addAll(items: Collection<T>) {
        data.addAll(items)
        notifyDataSetChanged()
    }

    fun insert(item: T, position: Int) {
        data.add(position,item)
        notifyDataSetChanged()
    }

    fun insertAll(items: Collection<T>, position: Int) {
        data.addAll(position, items)
        notifyDataSetChanged()
    }

    fun remove(item: T) {
        data.remove(item)
        notifyDataSetChanged()
    }

    fun removeAt(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
    }

    fun removeAll(items: Collection<T>) {
        data.removeAll(items)
        notifyDataSetChanged()
    }

    /**
     * Finds the first equal item and rebinds it; the item itself must already be changed in place.
     * Absent items are ignored.
     */
    fun update(item: T) {
        val index = data.indexOf(item)
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    fun updateAll() {
        notifyDataSetChanged()
    }

    /**
     * 替换某个object
     */
    fun replace(item: T,pos: Int) {
        // pos must be an existing index, 0 until size, or removeAt throws.
        data.removeAt(pos)
        data.add(pos,item)
        notifyItemChanged(pos)
    }

    /**更改数据源 */
    fun replaceAll(items:Collection<T>){
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    fun indexOf(item: T?): Int {
        return if (item == null) -1 else data.indexOf(item)
    }

    fun getItem(pos: Int) = data[pos]

    override fun getItemCount(): Int {
        return data.size
    }
}
