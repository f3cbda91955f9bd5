/*
 * Binds a banner row. Each bind gives view_banner a fresh BannerAdapter holding a copy of the
 * item's banners, whose item clicks send a tracking event. It then turns auto-scroll and
 * indicators on or off by banner count.
 */
package com.sylelio.zd.main.home.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.pager.BannerAdapter
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem
import kotlinx.android.synthetic.main.delegate_banner.view.*

class BannerDelegate(context: Context) : BaseAdapterDelegate(context) {
    override fun isViewType(item: DisplayItem, position: Int): Boolean = item is BannerItem

    override fun onBindViewHolder(item: DisplayItem, position: Int, holder: RecyclerView.ViewHolder) {
        if (item !is BannerItem) return
        val itemView = holder.itemView
        // toMutableList copies the list, so the pager does not share BannerItem's list.
        itemView.view_banner.setAdapter(BannerAdapter(itemView.context, item.banners.toMutableList()).apply {
            listener = object :BannerAdapter.OnItemClickLister{
                override fun itemClick() {
                    BuriedHelper.sendCustomBuriedEvent("KHC_homepage_BusinessIntroduction_click")
                }
            }
        })
        // Both flags follow size != 1. With 1 banner, auto-scroll and indicators are off; with 0
        // or 3 banners, both are on.
        itemView.view_banner.setAutoScroll(item.banners.size != 1)
        itemView.view_banner.showIndicators(item.banners.size != 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = BannerHolder(parent)
}
