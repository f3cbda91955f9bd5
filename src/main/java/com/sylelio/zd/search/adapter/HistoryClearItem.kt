/*
 * List item for the clear-history row; it holds the listener that its button calls.
 */
package com.sylelio.zd.search.adapter

import com.sylelio.zd.base.recycler.DisplayItem

data class HistoryClearItem(
    val click: OnSearchClearListener
) : DisplayItem
