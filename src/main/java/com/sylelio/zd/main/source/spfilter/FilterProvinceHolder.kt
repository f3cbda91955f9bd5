/*
 * View holder inflating the province row layout whose tv_province FilterProvinceAdapter binds.
 */
package com.sylelio.zd.main.source.spfilter

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class FilterProvinceHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.item_filter_sp_province)
