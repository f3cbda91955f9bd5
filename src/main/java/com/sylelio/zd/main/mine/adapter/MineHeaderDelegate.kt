/*
 * Binds the header row of a RecyclerView list from a MineHeaderItem, switching between a logged-in
 * view and a guest view. The adapter calls isViewType to match the item, onCreateViewHolder to
 * inflate a MineHeaderHolder, and onBindViewHolder to fill it. When profile data exists and
 * UserHelper reports a login, the bind shows a masked phone number, the ongoing order's product,
 * and an order or risk status panel whose buttons open web pages through WebUtils. Otherwise it
 * shows a welcome text with a tappable login link that calls the item's loginClick. Each branch
 * sets the tag, arrow, title listener, product texts and status panel, because a recycled holder
 * keeps whatever the previous bind left.
 */
package com.sylelio.zd.main.mine.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.base.util.SpannableUtils
import com.sylelio.zd.base.view.RoundedButton
import com.sylelio.zd.main.home.data.RISK_STATE_MODIFY_DATA
import com.sylelio.zd.main.home.data.RISK_STATE_WAIT_ADD
import com.sylelio.zd.net.api.base.UserHelper
import com.sylelio.zd.net.image.GlideApp
import com.sylelio.zd.web.WebUtils

/**
 * [layout/delegate_mine_header.xml]
 */
class MineHeaderDelegate(context: Context) : BaseAdapterDelegate(context) {

        /**
         * Claims only MineHeaderItem entries; the position is ignored.
         */
        override fun isViewType(item: DisplayItem, position: Int): Boolean {
                return item is MineHeaderItem
        }

        /**
         * Only inflates the header layout through MineHeaderHolder; all data is applied later in
         * onBindViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
                return MineHeaderHolder(parent)
        }

        override fun onBindViewHolder(
                item: DisplayItem,
                position: Int,
                holder: RecyclerView.ViewHolder
        ) {
                // Returns early on a mismatched item, so the smart cast to MineHeaderItem holds
                // for the rest of the bind.
                if (item !is MineHeaderItem) {
                        return
                }
                val itemView = holder.itemView
                val mineInfo = item.mineInfo
                // Both conditions are needed for the logged-in view. Loaded MineInfo with no
                // active login, or a login with null info, falls to the guest branch at the
                // bottom.
                if (mineInfo != null && UserHelper.isLoggedIn()) {
                        // The logged-in avatar is the same default drawable as the guest one, and
                        // it is loaded in both branches.
                        GlideApp.with(itemView.context)
                                .load(R.drawable.ic_avatar_default)
                                .into(itemView.findViewById(R.id.iv_avatar))
                        // Builds the welcome string and appends the phone number, with the accent
                        // colour from setForegroundColor.
                        itemView.findViewById<TextView>(R.id.tv_user).text =
                                SpannableUtils.getBuilder(itemView.context.getString(R.string.mine_welcome))
                                        .append(
                                                //手机号第4到7位打码
                                                if ((mineInfo.phone?.length ?: 0) >= 7) {
                                                        // replaceRange with 3..6 replaces indices 3 to 6
                                                        // inclusive, the fourth to seventh characters, so
                                                        // 01234567890 becomes 012****7890. The length check
                                                        // guarantees that index 6 exists, and a
                                                        // seven-character value such as 1234567 becomes
                                                        // 123****.
                                                        mineInfo.phone?.replaceRange(3..6, "****")
                                                } else {
                                                        // Numbers shorter than seven characters are shown
                                                        // unmasked, and a null phone appends an empty string
                                                        // after the welcome text.
                                                        mineInfo.phone ?: ""
                                                }
                                        )
                                        .setForegroundColor(Color.parseColor("#FF00CAF9"))
                                        .create()
                        val businessFeatureDTO = mineInfo.businessFeatureDTO
                        // Without an ongoing order, the else branch at the end hides the tag,
                        // arrow and status panel and restores the placeholder product texts.
                        if (businessFeatureDTO.hasOngoingOrder) {
                                itemView.findViewById<TextView>(R.id.tv_use_tag).visibility =
                                        View.VISIBLE
                                val orderInfoDTO = businessFeatureDTO.orderInfoDTO
                                // An ongoing order can arrive without order details. In that case
                                // the title shows placeholders, has no arrow and is not clickable.
                                if (orderInfoDTO != null) {
                                        itemView.findViewById<ImageView>(R.id.iv_title_arrow).visibility =
                                                View.VISIBLE
                                        val spuInfoDTO = orderInfoDTO.spuInfoDTO
                                        // Brand and series share one line, joined by a single
                                        // space; the model goes on its own line.
                                        itemView.findViewById<TextView>(R.id.tv_brand_series).text =
                                                "${spuInfoDTO.brand} ${spuInfoDTO.series}"
                                        itemView.findViewById<TextView>(R.id.tv_model).text =
                                                spuInfoDTO.model
                                        // The listener captures this bind's orderInfoDTO, so a tap
                                        // opens that order's jumpOrderDetailUrl. The other
                                        // branches clear it, so a reused row does not open a stale
                                        // order.
                                        itemView.findViewById<RelativeLayout>(R.id.layout_title)
                                                .setOnClickListener {
                                                        WebUtils.turnToWeb(
                                                                itemView.context,
                                                                orderInfoDTO.jumpOrderDetailUrl
                                                        )
                                                }
                                } else {
                                        itemView.findViewById<ImageView>(R.id.iv_title_arrow).visibility =
                                                View.GONE
                                        itemView.findViewById<RelativeLayout>(R.id.layout_title)
                                                .setOnClickListener(null)
                                        itemView.findViewById<TextView>(R.id.tv_brand_series)
                                                .setText(R.string.mine_source_brand_placeholder)
                                        itemView.findViewById<TextView>(R.id.tv_model)
                                                .setText(R.string.mine_source_model_placeholder)
                                }

                                // orderOrRiskState is nullable, so only an explicit true takes
                                // this branch; false and null both fall through to the risk panel
                                // below.
                                if (mineInfo.orderOrRiskState == true) {
                                        itemView.findViewById<LinearLayout>(R.id.auth_layout).visibility =
                                                View.VISIBLE
                                        // orderInfoDTO may be null here. The status text is then
                                        // set to null, which TextView shows as empty.
                                        itemView.findViewById<TextView>(R.id.tv_auth_status).text =
                                                orderInfoDTO?.orderState
                                        // Both action buttons are hidden in this state, so any
                                        // listener left on them from a previous bind cannot be
                                        // reached.
                                        itemView.findViewById<RoundedButton>(R.id.btn_auth_submit).visibility =
                                                View.GONE
                                        itemView.findViewById<TextView>(R.id.btn_auth_detail).visibility =
                                                View.GONE
                                } else {
                                        val orderRiskDTO = mineInfo.businessFeatureDTO.orderRiskDTO
                                        // Without risk data there is no status panel at all.
                                        if (orderRiskDTO == null) {
                                                itemView.findViewById<LinearLayout>(R.id.auth_layout).visibility =
                                                        View.GONE
                                        } else {
                                                itemView.findViewById<LinearLayout>(R.id.auth_layout).visibility =
                                                        View.VISIBLE
                                                itemView.findViewById<TextView>(R.id.tv_auth_status).text =
                                                        orderRiskDTO.riskStateDesc
                                                // The two listed risk states show the submit button,
                                                // and any other riskState shows the detail button
                                                // instead. Both buttons open the same jumpLink.
                                                when (orderRiskDTO.riskState) {
                                                        RISK_STATE_MODIFY_DATA, RISK_STATE_WAIT_ADD -> {
                                                                itemView.findViewById<RoundedButton>(R.id.btn_auth_submit).visibility =
                                                                        View.VISIBLE
                                                                itemView.findViewById<TextView>(R.id.btn_auth_detail).visibility =
                                                                        View.GONE

                                                                // The listener is reassigned on each bind, so it
                                                                // opens the current orderRiskDTO's link rather than
                                                                // one from a previous item.
                                                                itemView.findViewById<RoundedButton>(R.id.btn_auth_submit)
                                                                        .setOnClickListener {
                                                                                WebUtils.turnToWeb(
                                                                                        itemView.context,
                                                                                        orderRiskDTO.jumpLink
                                                                                )
                                                                        }
                                                        }
                                                        else -> {
                                                                itemView.findViewById<RoundedButton>(R.id.btn_auth_submit).visibility =
                                                                        View.GONE
                                                                itemView.findViewById<TextView>(R.id.btn_auth_detail).visibility =
                                                                        View.VISIBLE

                                                                itemView.findViewById<TextView>(R.id.btn_auth_detail)
                                                                        .setOnClickListener {
                                                                                WebUtils.turnToWeb(
                                                                                        itemView.context,
                                                                                        orderRiskDTO.jumpLink
                                                                                )
                                                                        }
                                                        }
                                                }
                                        }
                                }
                        } else {
                                // INVISIBLE rather than GONE keeps the tag's space reserved in the
                                // layout while it is hidden.
                                itemView.findViewById<TextView>(R.id.tv_use_tag).visibility =
                                        View.INVISIBLE
                                itemView.findViewById<LinearLayout>(R.id.auth_layout).visibility =
                                        View.GONE
                                itemView.findViewById<ImageView>(R.id.iv_title_arrow).visibility =
                                        View.GONE
                                itemView.findViewById<RelativeLayout>(R.id.layout_title)
                                        .setOnClickListener(null)
                                itemView.findViewById<TextView>(R.id.tv_brand_series)
                                        .setText(R.string.mine_source_brand_placeholder)
                                itemView.findViewById<TextView>(R.id.tv_model)
                                        .setText(R.string.mine_source_model_placeholder)
                        }
                } else {
                        //默认显示
                        GlideApp.with(itemView.context)
                                .load(R.drawable.ic_avatar_default)
                                .into(itemView.findViewById(R.id.iv_avatar))
                        // The guest welcome text ends with the login word as a clickable span that
                        // calls the item's loginClick. A null callback makes the tap do nothing.
                        itemView.findViewById<TextView>(R.id.tv_user).text =
                                SpannableUtils.getBuilder(itemView.context.getString(R.string.mine_welcome_no_user))
                                        .append(itemView.context.getString(R.string.login))
                                        .setClickSpan(object : ClickableSpan() {
                                                override fun onClick(widget: View) {
                                                        item.loginClick?.invoke()
                                                }

                                                // Keeps the default link styling but replaces its
                                                // colour with the accent colour and removes the
                                                // underline.
                                                override fun updateDrawState(ds: TextPaint) {
                                                        super.updateDrawState(ds)
                                                        ds.color =
                                                                Color.parseColor("#FF00CAF9")
                                                        ds.isUnderlineText = false
                                                }
                                        }).create()
                        // A TextView only passes taps to a ClickableSpan when a LinkMovementMethod
                        // is installed; without it the login link would not respond.
                        itemView.findViewById<TextView>(R.id.tv_user).movementMethod =
                                LinkMovementMethod.getInstance()
                        // The guest view resets every order and status element, as in the no-order
                        // case, because the holder may have shown a logged-in user before.
                        itemView.findViewById<TextView>(R.id.tv_use_tag).visibility = View.INVISIBLE
                        itemView.findViewById<ImageView>(R.id.iv_title_arrow).visibility =
                                View.GONE
                        itemView.findViewById<RelativeLayout>(R.id.layout_title)
                                .setOnClickListener(null)
                        itemView.findViewById<LinearLayout>(R.id.auth_layout).visibility =
                                View.GONE
                        itemView.findViewById<TextView>(R.id.tv_brand_series)
                                .setText(R.string.mine_source_brand_placeholder)
                        itemView.findViewById<TextView>(R.id.tv_model)
                                .setText(R.string.mine_source_model_placeholder)
                }
        }
}
