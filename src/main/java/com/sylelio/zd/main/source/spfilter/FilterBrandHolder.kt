/*
 * Row holder that hands the parent and the item_filter_sp_brand layout to BaseViewHolder.
 */
package com.sylelio.zd.main.source.spfilter

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class FilterBrandHolder(parent: ViewGroup)
  : BaseViewHolder(parent, R.layout.item_filter_sp_brand)
