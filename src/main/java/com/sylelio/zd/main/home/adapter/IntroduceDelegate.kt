/*
 * Adapter delegate that draws an IntroduceItem as three banner images. On bind it loads each
 * banner's imgUrl into its own ImageView through GlideApp. It then wires each image to pass that
 * banner's skipUrl to jump, which opens the page and records one event name shared by all three
 * banners.
 */
package com.sylelio.zd.main.home.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.net.image.GlideApp
import com.sylelio.zd.web.WebUtils

class IntroduceDelegate(context: Context) :BaseAdapterDelegate(context){
    override fun isViewType(item: DisplayItem, position: Int): Boolean =item is IntroduceItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder  =IntroduceHolder(parent)

    override fun onBindViewHolder(item: DisplayItem, position: Int, holder: RecyclerView.ViewHolder) {
        if(item !is IntroduceItem) return
        val itemView=holder.itemView

        // Each slot is loaded even when its banner is null; in that case load receives null.
        GlideApp.with(itemView.context)
            .load(item.banner1?.imgUrl)
            .into(itemView.findViewById<ImageView>(R.id.iv_intro_first))


        GlideApp.with(itemView.context)
            .load(item.banner2?.imgUrl)
            .into(itemView.findViewById<ImageView>(R.id.iv_intro_second))

        GlideApp.with(itemView.context)
            .load(item.banner3?.imgUrl)
            .into(itemView.findViewById<ImageView>(R.id.iv_intro_third))

        // The listeners are replaced on each bind and read the banner fields only when tapped, so
        // a change to the item's banner vars after binding changes the url that opens.
        itemView.findViewById<ImageView>(R.id.iv_intro_first).setOnClickListener {
            jump(item.banner1?.skipUrl)
        }

        itemView.findViewById<ImageView>(R.id.iv_intro_second).setOnClickListener {
            jump(item.banner2?.skipUrl)
        }

        itemView.findViewById<ImageView>(R.id.iv_intro_third).setOnClickListener {
            jump(item.banner3?.skipUrl)
        }
    }

    /**
     * Uses the delegate's own context rather than the view's, and opens the page before sending
     * the event, the reverse of the order in DreamCarDelegate.
     */
    private fun jump(url:String?) {
        WebUtils.turnToWeb(context,url)
        BuriedHelper.sendCustomBuriedEvent("KHC_homepage_Banner_frame")
    }
}
