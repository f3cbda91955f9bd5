/*
 * Declares what an adapter supplies for sticky group headers: a header id per item position, plus
 * creating and binding the header's view holder.
 */
package com.sylelio.zd.base.recycler.decoration

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

interface IStickyHeaderAdapter<T : RecyclerView.ViewHolder> {

    /**
     * 获取头部的Id
     */
    fun getHeaderId(position: Int): Long

    /**
     * 创建头部的ViewHolder
     */
    fun onCreateHeaderViewHolder(parent: ViewGroup): T

    /**
     * 绑定头部ViewHolder
     */
    fun onBindHeaderViewHolder(viewHolder: T, position: Int)

}
