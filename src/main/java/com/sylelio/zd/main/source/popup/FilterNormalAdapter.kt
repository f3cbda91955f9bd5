/*
 * Shows one filter group as buttons, with a synthetic all entry in front, and highlights the
 * current pick. A click sends an analytics event chosen by filter type, tells selectedListener,
 * stores the item in filterSelected and rebinds every row so the highlight moves.
 */
package com.sylelio.zd.main.source.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.recycler.BaseAdapter
import com.sylelio.zd.base.view.RoundedButton

class FilterNormalAdapter(context: Context, val filterType: Int) : BaseAdapter<FilterItem>(context) {

    var selectedListener: OnFilterNormalSelectedListener? = null

    /**
     * Null means nothing was picked, which highlights the all entry.
     */
    var filterSelected: FilterItem? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FilterNormalHolder(parent)
    }

    override fun getItemCount(): Int {
        // Adds one extra row for the all entry: five options give six rows, and position 3 binds
        // getItem(2).
        return super.getItemCount() + 1
    }

    // Position 0 is the "all" entry; data items follow it.
    private fun getRealItem(position: Int): FilterItem {
        return if (position == 0) {
            FilterItem.getFilterAll(filterType)
        } else {
            getItem(position - 1)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val filterItem = getRealItem(position)

        val tvFilterNormalItem = itemView.findViewById<RoundedButton>(R.id.tv_filter_item_normal)
        tvFilterNormalItem.text = filterItem.filterValue
        val selectedItem = filterSelected ?: FilterItem.getFilterAll(filterType)
        // Matching uses FilterItem equality, so a selection passed in from outside highlights a
        // row only if it equals one of the built items.
        itemView.findViewById<RoundedButton>(R.id.tv_filter_item_normal).isSelected =
            filterItem == selectedItem
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // FILTER_MONTHLY_PAY, and any type not listed, falls through to the monthly-pay event.
                val event = when(filterItem.filterType) {
                    FilterItem.FILTER_TYPE_ENERGY -> {
                        "KHC_MoreChoice_energy_frame"
                    }
                    FilterItem.FILTER_TYPE_DISPLACEMENT -> {
                        "KHC_MoreChoice_Displacement_frame"
                    }
                    FilterItem.FILTER_TYPE_TYPE -> {
                        "KHC_TypeChoice_type_frame"
                    }
                    FilterItem.FILTER_TYPE_PRICE -> {
                        "KHC_PriceChoice_Price_frame"
                    }
                    else -> {
                        "KHC_MoreChoice_monthlyPay_frame"
                    }
                }
                BuriedHelper.sendCustomBuriedEvent(event)
                // The listener runs before filterSelected changes, so it sees the new item while
                // this adapter still holds the old one.
                selectedListener?.normalSelected(filterItem)
                filterSelected = filterItem
                // A full rebind is needed because both the old and the new row must change their
                // selected state.
                notifyDataSetChanged()
            }
        })
    }
}
