/*
 * Builds the search list adapter from four delegates, one for each kind of item: the clear-history
 * button, a history entry, a suggestion, and the status row for loading, error or empty.
 */
package com.sylelio.zd.search.adapter

import android.content.Context
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.sylelio.zd.base.recycler.BaseDelegateAdapter
import com.sylelio.zd.base.recycler.DisplayItem

class AdapterSearch(context: Context) : BaseDelegateAdapter(context) {

    /**
     * Each delegate accepts only its own item class, so any item matches exactly one delegate.
     */
    override fun initDelegateManager(delegatesManager: AdapterDelegatesManager<DisplayItem>) {
        delegatesManager.run {
            addDelegate(HistoryClearDelegate(context))
            addDelegate(SearchHistoryDelegate(context))
            addDelegate(SearchSuggestDelegate(context))
            addDelegate(SearchStatusDelegate(context))
        }
    }
}
