/*
 * Registers the two list delegates used by the mine screen: MineHeaderDelegate for the header and
 * SettingItemDelegate for setting rows, both built with the adapter's context.
 */
package com.sylelio.zd.main.mine.adapter

import android.content.Context

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.sylelio.zd.base.recycler.BaseDelegateAdapter
import com.sylelio.zd.base.recycler.DisplayItem

class MineAdapter(context: Context) : BaseDelegateAdapter(context) {
    override fun initDelegateManager(delegatesManager: AdapterDelegatesManager<DisplayItem>) {
        delegatesManager.addDelegate(MineHeaderDelegate(context))
        delegatesManager.addDelegate(SettingItemDelegate(context))
    }
}
