/*
 * Pairs one suggested search with the listener that receives it when the row is tapped.
 */
package com.sylelio.zd.search.adapter

import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.search.data.SearchInfo

data class SearchSuggestItem(
    val info: SearchInfo,
    val click: OnSearchClickListener
) : DisplayItem
