/*
 * Builds a delegate adapter for source cards mixed with list status and bottom rows. Each item
 * goes to the first delegate whose isViewType accepts it, in the order they are added.
 */
package com.sylelio.zd.main.source.adapter

import android.content.Context

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.sylelio.zd.base.recycler.BaseDelegateAdapter
import com.sylelio.zd.base.recycler.DisplayItem

class SourceSpAdapter(context: Context) : BaseDelegateAdapter(context) {
    override fun initDelegateManager(delegatesManager: AdapterDelegatesManager<DisplayItem>) {
        delegatesManager.addDelegate(SourceSpItemDelegate(context))
        delegatesManager.addDelegate(ListStatusDelegate(context))
        delegatesManager.addDelegate(ListBottomDelegate(context))
    }
}
