/*
 * Shows recommended cars as grid cells. Each cell gets an image, a down-payment area chosen by
 * financial product, the monthly payment and the car name. A tap optionally sends a tracking event
 * tagged with the car's spuNo, then opens the car's skipUrl. The items come as CarRecommendInfo,
 * pairing a car with its tracking point.
 */
package com.sylelio.zd.main.home.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.R
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.recycler.BaseAdapter
import com.sylelio.zd.base.view.TrapeziumTextView
import com.sylelio.zd.main.source.data.FinanceProduct
import com.sylelio.zd.net.image.GlideApp
import com.sylelio.zd.web.WebUtils

class CarRecommendAdapter(context: Context) : BaseAdapter<CarRecommendInfo>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CarRecommendHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vo = getItem(position).vo
        val point = getItem(position).point
        holder.itemView.apply {
            GlideApp.with(context).load(vo.imgUrl).into(findViewById<ImageView>(R.id.iv_car))
            // PRODUCT_ONE shows firstPayDesc in tv_down_pay and hides tv_down_pay_none. Any other
            // result does the reverse. Both branches set both visibilities, so a recycled cell
            // never keeps the previous car's state.
            when (FinanceProduct.productOf(vo.financialType)) {
                FinanceProduct.PRODUCT_ONE -> {
                    findViewById<TrapeziumTextView>(R.id.tv_down_pay_none).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_down_pay).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_down_pay).text = vo.homeSpuVO.firstPayDesc
                }
                else -> {
                    findViewById<TrapeziumTextView>(R.id.tv_down_pay_none).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_down_pay).visibility = View.GONE
                }
            }
            findViewById<TextView>(R.id.tv_monthly_pay).text = vo.homeSpuVO.periodPayDesc
            findViewById<TextView>(R.id.tv_car).text = vo.homeSpuVO.spuName
            setOnClickListener {
                // TextUtils.isEmpty is true for both null and "", so point!! runs only when a
                // point is present. The event is sent before the web page opens.
                if (!TextUtils.isEmpty(point)) {
                    BuriedHelper.sendCustomBuriedEvent(point!!, vo.homeSpuVO.spuNo)
                }
                WebUtils.turnToWeb(context, vo.skipUrl)
            }
        }
    }
}
