/*
 * View holder that inflates the brand row layout used by FilterBrandAdapter.
 */
package com.sylelio.zd.main.source.popup

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class FilterBrandHolder(parent: ViewGroup):
    BaseViewHolder(parent,R.layout.item_filter_item_brand)
