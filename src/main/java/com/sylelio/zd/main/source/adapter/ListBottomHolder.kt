/*
 * Holder for the footer row, built from the parent and the delegate_list_bottom layout.
 */
package com.sylelio.zd.main.source.adapter

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class ListBottomHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.delegate_list_bottom)
