package com.sylelio.zd.main.source.adapter

import android.content.Context

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.sylelio.zd.base.recycler.BaseDelegateAdapter
import com.sylelio.zd.base.recycler.DisplayItem

class SourceAdapter(context: Context, private val financeType: Int) : BaseDelegateAdapter(context) {

    override fun initDelegateManager(delegatesManager: AdapterDelegatesManager<DisplayItem>) {
        // Registration order sets each delegate's view type number; financeType reaches only
        // SourceItemDelegate, which reads it on a tap: this runs from the base init, before
        // financeType is assigned.
        delegatesManager.addDelegate(SourceItemDelegate(context) { financeType })
        delegatesManager.addDelegate(ListStatusDelegate(context))
        delegatesManager.addDelegate(ListBottomDelegate(context))
    }

}
