/*
 * Sticky header holder that hands the parent and the item_letter_header layout to BaseViewHolder.
 */
package com.sylelio.zd.main.source.spfilter

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

class FilterBrandStickyHolder(parent: ViewGroup)
  : BaseViewHolder(parent, R.layout.item_letter_header)
