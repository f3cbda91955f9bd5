/*
 * Renders the full-list status row for ListStatusItem entries: the item's state selects the
 * progress, error or empty view inside view_status. In the error state the icon and message come
 * from the item, and the reload button calls the item's onRefresh. The row height comes from
 * viewHeight.
 */
package com.sylelio.zd.main.source.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.base.view.RoundedButton

import kotlinx.android.synthetic.main.delegate_list_status.view.*

class ListStatusDelegate(context: Context) : BaseAdapterDelegate(context) {

    override fun isViewType(item: DisplayItem, position: Int): Boolean {
        return item is ListStatusItem
    }

    override fun onBindViewHolder(item: DisplayItem, position: Int, holder: RecyclerView.ViewHolder) {
        if (item !is ListStatusItem) return

        val itemView = holder.itemView

        // For example, viewHeight 0 or below gives MATCH_PARENT, while 480 gives a fixed 480 px
        // row.
        itemView.layoutParams.height =
            if (item.viewHeight <= 0) ViewGroup.LayoutParams.MATCH_PARENT else item.viewHeight

        when (item.state) {
            ListStatusItem.STATE_PROGRESS -> {
                itemView.view_status.showProgressView()
            }
            ListStatusItem.STATE_ERROR -> {
                itemView.view_status.showErrorView()
                // A null errorIcon becomes 0, which clears the image instead of showing an icon.
                itemView.view_status.findViewById<ImageView>(R.id.base_iv_error_icon).setImageResource(item.errorIcon ?: 0)
                itemView.view_status.findViewById<TextView>(R.id.base_tv_error_msg).text = item.errorMsg
                // Set on every error bind, replacing the earlier listener, so a reused row calls
                // the listener of the item now bound.
                itemView.view_status.findViewById<RoundedButton>(R.id.base_btn_error_reload).setOnClickListener {
                    item.onListStatusListener?.onRefresh()
                }
            }
            else -> {
                // Reached for STATE_EMPTY and any unknown state; the message here is always the
                // fixed empty_source string, not errorMsg.
                itemView.view_status.showEmptyView()
                itemView.view_status.findViewById<TextView>(R.id.base_tv_empty_msg).setText(R.string.empty_source)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ListStatusHolder(parent)
    }
}
