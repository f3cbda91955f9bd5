/*
 * Row holder inflating item_filter_item_normal; FilterNormalAdapter reads its button by id on
 * bind.
 */
package com.sylelio.zd.main.source.popup

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class FilterNormalHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_filter_item_normal)
