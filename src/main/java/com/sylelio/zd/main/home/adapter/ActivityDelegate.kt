/*
 * Binds an activity row on the home list. Each bind loads the row's image into iv_bg, makes a tap
 * on it log a tracking event and open the row's skipUrl, sets the row background from the row's
 * positionNo, and refills the nested car grid. That grid and its adapter live in ActivityHolder,
 * which onCreateViewHolder creates and onBindViewHolder casts back to.
 */
package com.sylelio.zd.main.home.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.main.home.data.HomeProcessor
import com.sylelio.zd.net.image.GlideApp
import com.sylelio.zd.web.WebUtils
import kotlinx.android.synthetic.main.delegate_home_activity.view.*

class ActivityDelegate(context: Context) : BaseAdapterDelegate(context) {
    override fun onBindViewHolder(item: DisplayItem, position: Int, holder: RecyclerView.ViewHolder) {
        if (item is ActivityItem) {
            val vo = item.vo
            val itemView = holder.itemView
            GlideApp.with(itemView.context).load(vo.imgUrl).into(itemView.iv_bg)
            // The listener is set again on every bind, so a recycled view opens the current row's
            // skipUrl and not a stale one.
            itemView.iv_bg.setOnClickListener {
                BuriedHelper.sendCustomBuriedEvent("KHC_homepage_MoreModel_click")
                WebUtils.turnToWeb(itemView.context, vo.skipUrl)
            }
            // After the background is set, the whole car list is replaced and each car is tagged
            // with the same tracking point. A null homeElementVOS gives an empty list, which
            // clears cars left over from an earlier row.
            itemView.background = HomeProcessor.getIntervalBackground(vo.positionNo)
            (holder as ActivityHolder).activityCarAdapter.replaceAll(vo.homeElementVOS?.map { CarRecommendInfo(it, "KHC_homepage_PayModelChoice_frame") }
                    ?: emptyList())
        }
    }

    override fun isViewType(item: DisplayItem, position: Int): Boolean = item is ActivityItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = ActivityHolder(parent)
}
