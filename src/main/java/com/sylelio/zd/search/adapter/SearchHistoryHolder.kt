/*
 * Holder for a history row, built with the delegate_search_history layout.
 */
package com.sylelio.zd.search.adapter

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class SearchHistoryHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.delegate_search_history)
