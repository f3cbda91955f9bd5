/*
 * Holder for the clear-history row, built with the delegate_search_history_clear layout.
 */
package com.sylelio.zd.search.adapter

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class HistoryClearHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.delegate_search_history_clear)
