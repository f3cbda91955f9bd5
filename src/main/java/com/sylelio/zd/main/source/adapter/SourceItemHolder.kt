/*
 * Holder for one source card, inflated from delegate_home_source_item.
 */
package com.sylelio.zd.main.source.adapter

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class SourceItemHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.delegate_home_source_item)
