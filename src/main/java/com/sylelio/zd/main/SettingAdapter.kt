/*
 * Adds SettingItemDelegate as the only delegate, so the adapter draws the SettingItem rows that
 * SettingActivity adds.
 */
package com.sylelio.zd.main

import android.content.Context
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.sylelio.zd.base.recycler.BaseDelegateAdapter
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.main.mine.adapter.SettingItemDelegate

class SettingAdapter (context: Context) :
    BaseDelegateAdapter(context) {
    override fun initDelegateManager(delegatesManager: AdapterDelegatesManager<DisplayItem>) {
        delegatesManager.addDelegate(SettingItemDelegate(context))
    }
}
