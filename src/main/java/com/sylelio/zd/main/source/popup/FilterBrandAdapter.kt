/*
 * Lists brands with a synthetic "all brands" row at position 0, highlights the selected brand and
 * supplies letter headers for sticky header decoration. Every row is shifted by one, so all
 * lookups go through getRealItem. Row clicks are reported to filterBrandSelector.
 */
package com.sylelio.zd.main.source.popup

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.recycler.BaseAdapter
import com.sylelio.zd.base.recycler.decoration.IStickyHeaderAdapter
import com.sylelio.zd.net.image.GlideApp

class FilterBrandAdapter(context: Context) :
    BaseAdapter<FilterBrandItem>(context),IStickyHeaderAdapter<FilterBrandStickyHolder> {

    var filterBrandSelector: OnFilterBrandSelectedListener? = null

    /**
     * Setting this rebinds every row so the highlight moves. Null highlights the "all brands" row,
     * because equality compares only type and key.
     */
    var selectedBrand: FilterBrandItem? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FilterBrandHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val realItem = getRealItem(position)
        itemView.findViewById<TextView>(R.id.tv_brand_name).text = realItem.brand.brand
        itemView.findViewById<TextView>(R.id.tv_brand_name).setTextColor(
            if(realItem == (selectedBrand ?: FilterBrandItem.getFilterBrandAll())) Color.parseColor("#E6009CFF") else Color.parseColor("#E6000000")
        )
        // Rows without a logo hide the icon view, so a recycled row does not show an earlier logo.
        if(!TextUtils.isEmpty(realItem.brand.brandLogo)){
            itemView.findViewById<ImageView>(R.id.iv_brand_icon).visibility = View.VISIBLE
            GlideApp.with(itemView.context).load(realItem.brand.brandLogo).into(itemView.findViewById<ImageView>(R.id.iv_brand_icon))
        }else{
            itemView.findViewById<ImageView>(R.id.iv_brand_icon).visibility = View.GONE
        }

        itemView.setOnClickListener {
            // The tracking event is sent before the selection is reported.
            BuriedHelper.sendCustomBuriedEvent("KHC_BrandChoice_Brand_frame")
            filterBrandSelector?.brandSelected(realItem)
        }
    }

    /**
     * Rows that share a first character share a header id; for example, letter "A" gives 65. The
     * "all brands" row has an empty brandLetter, so it is checked first and given -1 instead of
     * being indexed.
     */
    override fun getHeaderId(position: Int): Long {
        return if(getRealItem(position).filterKey == FilterItem.FILTER_KEY_ALL){
            -1
        }else{
            getRealItem(position).brandLetter[0].toLong()
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): FilterBrandStickyHolder {
        return FilterBrandStickyHolder(parent)
    }

    override fun onBindHeaderViewHolder(viewHolder: FilterBrandStickyHolder, position: Int) {
        val itemView = viewHolder.itemView
        itemView.findViewById<TextView>(R.id.tv_letter).text = getRealItem(position).brandLetter
    }

    // One extra row for the leading "all brands" entry
    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    /**
     * Position 0 is the synthetic "all brands" item, and position n maps to data item n - 1.
     */
    private fun getRealItem(position: Int):FilterBrandItem{
        return if(position == 0){
            FilterBrandItem.getFilterBrandAll()
        }else getItem(position - 1)
    }
}
