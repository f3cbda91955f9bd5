/*
 * Fills the status row with loading, error or empty content through a StatusView. The content
 * depends on the item's state, and the row's height comes from its viewHeight. In the error state
 * it also sets the icon, the message and the reload action from the item.
 */
package com.sylelio.zd.search.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.base.view.RoundedButton
import com.sylelio.zd.base.view.StatusView

class SearchStatusDelegate(context: Context) : BaseAdapterDelegate(context) {

    override fun isViewType(item: DisplayItem, position: Int): Boolean =
        item is SearchStatusItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        SearchStatusHolder(parent)

    override fun onBindViewHolder(
        item: DisplayItem,
        position: Int,
        holder: RecyclerView.ViewHolder
    ) {
        if (item !is SearchStatusItem) return
        val itemView = holder.itemView
        // A viewHeight of zero or less makes the row match its parent's height, and the default is
        // 0. A value of 480 sets the height to 480 px.
        itemView.layoutParams.height =
            if (item.viewHeight <= 0) ViewGroup.LayoutParams.MATCH_PARENT else item.viewHeight

        // Only STATE_ERROR and STATE_PROGRESS have their own branches; STATE_EMPTY and any other
        // value go to the empty view.
        when (item.state) {
            SearchStatusItem.STATE_ERROR -> {
                itemView.findViewById<StatusView>(R.id.view_status).showErrorView()
                // showError stores 0 when given a null icon, so this fallback only matters when
                // null was assigned to errorIcon directly.
                itemView.findViewById<StatusView>(R.id.view_status)
                    .findViewById<ImageView>(R.id.base_iv_error_icon)
                    .setImageResource(item.errorIcon ?: 0)
                itemView.findViewById<StatusView>(R.id.view_status)
                    .findViewById<TextView>(R.id.base_tv_error_msg).text = item.errorMsg
                // If no status listener is set, the reload button can still be clicked but does
                // nothing.
                itemView.findViewById<StatusView>(R.id.view_status)
                    .findViewById<RoundedButton>(R.id.base_btn_error_reload)
                    .setOnClickListener { item.onSearchStatusListener?.onRefresh() }
            }

            SearchStatusItem.STATE_PROGRESS -> {
                itemView.findViewById<StatusView>(R.id.view_status).showProgressView()
            }

            else -> {
                itemView.findViewById<StatusView>(R.id.view_status).showEmptyView()
            }
        }
    }
}
