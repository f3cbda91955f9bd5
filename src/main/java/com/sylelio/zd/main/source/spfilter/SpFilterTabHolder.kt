/*
 * Row holder for SpFilterTabAdapter that hands the parent and the item_filter_tab layout to
 * BaseViewHolder.
 */
package com.sylelio.zd.main.source.spfilter

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class SpFilterTabHolder(parent: ViewGroup) :
  BaseViewHolder(parent, R.layout.item_filter_tab)
