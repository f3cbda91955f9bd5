/*
 * Holder for a suggestion row, built with the delegate_search_suggestion layout.
 */
package com.sylelio.zd.search.adapter

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class SearchSuggestHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.delegate_search_suggestion)
