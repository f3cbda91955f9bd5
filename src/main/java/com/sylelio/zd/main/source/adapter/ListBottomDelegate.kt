/*
 * Renders the list footer row for ListBottomItem entries: isViewType claims those items,
 * onCreateViewHolder supplies a ListBottomHolder, and onBindViewHolder shows one of the progress,
 * error or no-more views according to item.state. Binding a footer in the progress state also
 * schedules the item's onLoadMore 50 ms later, so binding that footer is what starts loading the
 * next page.
 */
package com.sylelio.zd.main.source.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem

import kotlinx.android.synthetic.main.delegate_list_bottom.view.*

class ListBottomDelegate(context: Context) : BaseAdapterDelegate(context) {

    override fun isViewType(item: DisplayItem, position: Int): Boolean {
        return item is ListBottomItem
    }

    override fun onBindViewHolder(item: DisplayItem, position: Int, holder: RecyclerView.ViewHolder) {

        if (item !is ListBottomItem) return

        val itemView = holder.itemView

        // extraHeight becomes bottom padding below the footer content; with the default of 0 no
        // space is added.
        itemView.setPadding(0, 0, 0, item.extraHeight)
        // Holders are reused, so the click listener and all three views are reset before one is
        // chosen; without this a view or listener from an earlier state could remain.
        itemView.setOnClickListener(null)
        itemView.view_progress.visibility = View.GONE
        itemView.view_error.visibility = View.GONE
        itemView.view_no_more.visibility = View.GONE

        when (item.state) {
            ListBottomItem.STATE_PROGRESS -> {
                itemView.view_progress.visibility = View.VISIBLE
                // Posted instead of called directly, so onLoadMore runs after binding finishes;
                // every rebind while in the progress state posts another call.
                itemView.postDelayed({
                    item.onListBottomListener?.onLoadMore()
                }, 50)
            }
            ListBottomItem.STATE_ERROR -> {
                itemView.view_error.visibility = View.VISIBLE
                itemView.view_error.text = item.errorMsg
                // Only the error state is clickable; the reset above clears the listener otherwise.
                itemView.setOnClickListener {
                    item.onListBottomListener?.onReload()
                }
            }
            else -> {
                // Reached for STATE_NO_MORE and also for any state value that is not one of the
                // other two constants.
                itemView.view_no_more.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ListBottomHolder(parent)
    }
}
