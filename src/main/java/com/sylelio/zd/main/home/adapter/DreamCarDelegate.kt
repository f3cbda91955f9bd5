/*
 * Adapter delegate for dream car rows: it accepts only DreamCarItem entries, creates a
 * DreamCarHolder for them, and on bind makes the whole row clickable so a tap records an event and
 * opens the item's url.
 */
package com.sylelio.zd.main.home.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.web.WebUtils

class DreamCarDelegate(context: Context) : BaseAdapterDelegate(context) {

    override fun isViewType(item: DisplayItem, position: Int): Boolean =item is DreamCarItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =DreamCarHolder(parent)

    override fun onBindViewHolder(item: DisplayItem, position: Int, holder: RecyclerView.ViewHolder) {
        if(item !is DreamCarItem) return
        val itemView=holder.itemView
            // The listener is set on every bind and replaces any earlier one, so a recycled row
            // opens the url of the item it now shows; the event is sent before navigating.
            itemView.setOnClickListener {
                BuriedHelper.sendCustomBuriedEvent("KHC_homepage_ModelExplore_frame")
                WebUtils.turnToWeb(itemView.context, item.url)

        }
    }

}
