/*
 * View holder for one plan card that owns two nested lists. Their adapters are created once per
 * holder and reused, so PlanAdapter only swaps their contents on each bind. The car list is a
 * three-column grid with 3.5dp spacing.
 */
package com.sylelio.zd.main.home.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder
import com.sylelio.zd.base.recycler.decoration.GridSpacingItemDecoration
import com.sylelio.zd.base.util.dpToPx

class PlanHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_home_plan) {
    val planCarAdapter = CarRecommendAdapter(context)
    val planTagAdapter = PlanTagAdapter(context)

    init {
        itemView.findViewById<RecyclerView>(R.id.rv_plan_car).run {
            adapter = planCarAdapter
            layoutManager = GridLayoutManager(itemView.context, 3)
            addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    itemView.context.dpToPx(3.5f), false
                )
            )
        }
        // PlanAdapter overwrites this three-column manager on every bind, setting a span count
        // equal to the number of tags.
        itemView.findViewById<RecyclerView>(R.id.rv_plan_tag).run {
            adapter = planTagAdapter
            layoutManager = GridLayoutManager(itemView.context, 3)
        }
    }
}
