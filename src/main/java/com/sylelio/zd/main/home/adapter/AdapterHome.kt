/*
 * Builds the home list adapter by registering one delegate per kind of home row. Each DisplayItem
 * is then rendered by a delegate that accepts its type.
 */
package com.sylelio.zd.main.home.adapter

import android.content.Context
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.sylelio.zd.base.recycler.BaseDelegateAdapter
import com.sylelio.zd.base.recycler.DisplayItem

class AdapterHome(context: Context) : BaseDelegateAdapter(context) {
    /**
     * Registration order is the order in which AdapterDelegatesManager assigns view types.
     * BannerDelegate, ActivityTitleDelegate and ActivityDelegate each accept only their own item
     * class.
     */
    override fun initDelegateManager(delegatesManager: AdapterDelegatesManager<DisplayItem>) {
        delegatesManager.addDelegate(BannerDelegate(context))
        delegatesManager.addDelegate(TagDelegate(context))
        delegatesManager.addDelegate(PlansDelegate(context))
        delegatesManager.addDelegate(IntroduceDelegate(context))
        delegatesManager.addDelegate(DreamCarDelegate(context))
        delegatesManager.addDelegate(ActivityTitleDelegate(context))
        delegatesManager.addDelegate(ActivityDelegate(context))
    }
}
