/*
 * Shows one province's cities as a selectable list. setCityData builds the rows, putting a made-up
 * whole-province row first, and each bound row reports clicks through
 * onFilterCitySelectedListener. Clicks do not change the highlight here. The listener's owner must
 * assign selectedCity, whose setter rebinds every row.
 */
package com.sylelio.zd.main.source.spfilter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.base.recycler.BaseAdapter
import com.sylelio.zd.main.source.data.ProvCityInfo

import kotlinx.android.synthetic.main.item_filter_sp_city.view.*

class FilterCityAdapter(context: Context) : BaseAdapter<ProvCityInfo>(context) {

    var onFilterCitySelectedListener: ((ProvCityInfo) -> Unit)? = null

    var selectedCity: ProvCityInfo? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setCityData(prov: ProvCityInfo) {
        val result = mutableListOf<ProvCityInfo>()
        // First entry stands for the whole province
        result.add(ProvCityInfo(-1, "全${prov.currentName}", prov.currentId, prov.currentName, null, ""))
        prov.childItems?.run {
            forEach {
                // Children with a null or non-positive id, or named like the province itself, are
                // dropped. Kept children get the province as father, so the father-and-id match
                // used when binding can hold.
                if ((it.currentId ?: 0) > 0 && prov.currentName != it.currentName) {
                    it.fatherId = prov.currentId
                    it.fatherName = prov.currentName
                    result.add(it)
                }
            }
        }
        replaceAll(result)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        FilterCityHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val city = getItem(position)
        holder.itemView.apply {
            tv_city.text = city.currentName
            // Both fields must match. For province 5, the whole-province row is (-1, father 5), so
            // only a selection of that same row lights it. With selectedCity null no row is lit,
            // since every row's currentId is non-null.
            tv_city.isSelected = city.fatherId == selectedCity?.fatherId && city.currentId == selectedCity?.currentId
            setOnClickListener { onFilterCitySelectedListener?.invoke(city) }
        }
    }
}
