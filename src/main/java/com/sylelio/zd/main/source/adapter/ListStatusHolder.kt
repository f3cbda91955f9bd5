/*
 * Holder for the status row, built from the parent and the delegate_list_status layout.
 */
package com.sylelio.zd.main.source.adapter

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class ListStatusHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.delegate_list_status)
