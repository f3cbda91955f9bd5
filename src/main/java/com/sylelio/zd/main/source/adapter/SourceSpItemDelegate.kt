/*
 * Binds the same source card as SourceItemDelegate, finding views with findViewById instead of
 * synthetic properties. It also shows a nationwide tag. A click sends only the general frame
 * event, with no finance-type event, then opens jumpUrl.
 */
package com.sylelio.zd.main.source.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.base.util.SpannableUtils
import com.sylelio.zd.main.source.data.SourceInfo
import com.sylelio.zd.net.image.GlideApp
import com.sylelio.zd.web.WebUtils

class SourceSpItemDelegate(
    context: Context
) : BaseAdapterDelegate(context) {
    override fun onBindViewHolder(
        item: DisplayItem,
        position: Int,
        holder: RecyclerView.ViewHolder
    ) {
        // Non-SourceInfo items are ignored. isViewType already routes only SourceInfo here.
        if (item !is SourceInfo) return
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_source_title).text = item.model
        itemView.findViewById<TextView>(R.id.tv_source_down).text =
            SpannableUtils.getBuilder(item.payPerMonthTitle ?: "").append(" ").setProportion(0.8f)
                .append(item.payPerMonthDesc ?: "").create()
        itemView.findViewById<TextView>(R.id.tv_source_monthly).text =
            "${item.firstPayTitle ?: ""} ${item.firstPayDesc ?: ""}"
        // isCountryArea may be null; only an exact true shows the tag, and null or false hide it.
        itemView.findViewById<TextView>(R.id.tag_nationwide).visibility =
            if (item.isCountryArea == true) View.VISIBLE else View.GONE
        GlideApp.with(itemView.context).load(item.spuImgHead)
            .into(itemView.findViewById<ImageView>(R.id.iv_source_pic))
        // The listener captures the item bound now. Rebinding a recycled view replaces it, so a
        // click always opens the current item's jumpUrl.
        itemView.setOnClickListener {
            BuriedHelper.sendCustomBuriedEvent("KHC_homepage_AllModel_frame")
            WebUtils.turnToWeb(itemView.context, item.jumpUrl)
        }
    }

    override fun isViewType(item: DisplayItem, position: Int): Boolean = item is SourceInfo

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        SourceSpItemHolder(parent)
}
