/*
 * Lists provinces for selection. setProvData replaces all rows, and each bound row reports its
 * click through onFilterProvinceSelectedListener. The owner moves the highlight by assigning
 * currentProv, whose setter rebinds every row.
 */
package com.sylelio.zd.main.source.spfilter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.base.recycler.BaseAdapter
import com.sylelio.zd.main.source.data.ProvCityInfo

import kotlinx.android.synthetic.main.item_filter_sp_province.view.*

class FilterProvinceAdapter(context: Context) : BaseAdapter<ProvCityInfo>(context) {

    var onFilterProvinceSelectedListener: ((ProvCityInfo) -> Unit)? = null

    fun setProvData(provData: List<ProvCityInfo>) {
        replaceAll(provData)
    }

    var currentProv: ProvCityInfo? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val prov = getItem(position)
        holder.itemView.apply {
            tv_province.text = prov.currentName
            // Matching is by currentId only, so a different object carrying the same id is still
            // highlighted.
            tv_province.isSelected = prov.currentId == currentProv?.currentId
            setOnClickListener { onFilterProvinceSelectedListener?.invoke(prov) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        FilterProvinceHolder(parent)
}
