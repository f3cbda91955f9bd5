/*
 * Holder for the status row, built with the delegate_search_status layout, which contains the
 * StatusView.
 */
package com.sylelio.zd.search.adapter

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class SearchStatusHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.delegate_search_status)
