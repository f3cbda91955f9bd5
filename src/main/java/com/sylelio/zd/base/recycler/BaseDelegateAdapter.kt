/*
 * Joins BaseAdapter's list to a delegates manager: each RecyclerView callback is forwarded to the
 * manager, with the row at that position wherever one is needed, and the manager picks the
 * registered delegate that claims the row.
 */
package com.sylelio.zd.base.recycler

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager

abstract class BaseDelegateAdapter(context: Context) : BaseAdapter<DisplayItem>(context){
    private val delegateManager:AdapterDelegatesManager<DisplayItem> =  AdapterDelegatesManager()
    /**
     * Runs during BaseDelegateAdapter's construction, before a subclass's own property
     * initializers, so implementations must register delegates without relying on those
     * properties.
     */
    init {
        initDelegateManager(delegateManager)
    }

    override fun getItemViewType(position: Int) =
        delegateManager.getItemViewType(data[position],position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):RecyclerView.ViewHolder =
        delegateManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        delegateManager.onBindViewHolder(data[position],position,holder)

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) = delegateManager.onBindViewHolder(data[position],position,holder,payloads)

    abstract fun initDelegateManager(delegatesManager: AdapterDelegatesManager<DisplayItem>)
}
