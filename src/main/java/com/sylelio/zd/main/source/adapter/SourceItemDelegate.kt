/*
 * Binds a SourceInfo into a card with title, monthly payment text, first-payment text and a
 * Glide-loaded image. financeType is read when the card is clicked, not when it is bound. The
 * tracking event therefore follows whatever finance product is current at click time. Every click
 * also sends the general frame event and opens jumpUrl.
 */
package com.sylelio.zd.main.source.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.base.util.SpannableUtils
import com.sylelio.zd.main.source.data.FinanceProduct
import com.sylelio.zd.main.source.data.SourceInfo
import com.sylelio.zd.net.image.GlideApp
import com.sylelio.zd.web.WebUtils

import kotlinx.android.synthetic.main.delegate_home_source_item.view.*

class SourceItemDelegate(
    context: Context,
    private val financeType: () -> Int
) : BaseAdapterDelegate(context) {
    override fun onBindViewHolder(
        item: DisplayItem,
        position: Int,
        holder: RecyclerView.ViewHolder
    ) {
        // Only SourceInfo items reach this delegate, through isViewType; the check guards the
        // cast.
        if (item !is SourceInfo) return
        val itemView = holder.itemView
        itemView.tv_source_title.text = item.model
        // A null title or description becomes an empty string.
        itemView.tv_source_down.text =
            SpannableUtils.getBuilder(item.payPerMonthTitle ?: "").append(" ").setProportion(0.8f)
                .append(item.payPerMonthDesc ?: "").create()
        // If both parts are null, the text is a single space.
        itemView.tv_source_monthly.text = "${item.firstPayTitle ?: ""} ${item.firstPayDesc ?: ""}"
        GlideApp.with(itemView.context).load(item.spuImgHead).into(itemView.iv_source_pic)
        itemView.setOnClickListener {
            // An unknown finance type gives null, which skips the product event but still sends
            // the general one.
            when (financeType()) {
                FinanceProduct.PRODUCT_TWO.type -> {
                    "KHC_SYH_ModelChoice_click"
                }
                FinanceProduct.PRODUCT_ONE.type -> {
                    "KHC_QSH_ModelChoice_click"
                }
                else -> null
            }?.also {
                BuriedHelper.sendCustomBuriedEvent(it)
            }
            BuriedHelper.sendCustomBuriedEvent("KHC_homepage_AllModel_frame")
            WebUtils.turnToWeb(itemView.context, item.jumpUrl)
        }

    }

    override fun isViewType(item: DisplayItem, position: Int): Boolean = item is SourceInfo

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        SourceItemHolder(parent)
}
