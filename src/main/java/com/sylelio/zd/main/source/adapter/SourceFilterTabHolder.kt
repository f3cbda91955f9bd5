/*
 * Holder for one filter tab row, inflated from item_filter_tab into the parent.
 */
package com.sylelio.zd.main.source.adapter

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class SourceFilterTabHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.item_filter_tab)
