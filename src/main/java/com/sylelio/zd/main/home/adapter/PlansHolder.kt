/*
 * Holder for the plans row that wires the nested rv_plan RecyclerView to a vertical
 * LinearLayoutManager and to one PlanAdapter. PlansDelegate replaces that adapter's contents on
 * each bind.
 */
package com.sylelio.zd.main.home.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class PlansHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.delegate_home_plan) {

    /**
     * The adapter is created once per holder, so a rebind reuses it and does not build a new one.
     */
    val planAdapter: PlanAdapter = PlanAdapter(context)

    init {
        itemView.apply {
            findViewById<RecyclerView>(R.id.rv_plan).run {
                layoutManager = LinearLayoutManager(context)
            }
            findViewById<RecyclerView>(R.id.rv_plan).run {
                adapter = planAdapter
            }
        }
    }
}
