/*
 * Holds the activity row view and builds its nested three-column car grid once, when the holder is
 * created. Each later bind only swaps the grid's data.
 */
package com.sylelio.zd.main.home.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder
import com.sylelio.zd.base.recycler.decoration.GridSpacingItemDecoration
import com.sylelio.zd.base.util.dpToPx
import kotlinx.android.synthetic.main.delegate_home_activity.view.*

internal class ActivityHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.delegate_home_activity) {
    // One adapter per holder; ActivityDelegate calls replaceAll on it for each bind.
    val activityCarAdapter = CarRecommendAdapter(context)

    init {
        itemView.rv_activity_car.layoutManager = GridLayoutManager(itemView.context, 3)
        // Added only in init, because adding another decoration on each bind would stack the
        // spacing. It takes the same span count, 3, as the layout manager.
        itemView.rv_activity_car.addItemDecoration(GridSpacingItemDecoration(3, itemView.context.dpToPx(3.5f), false))
        itemView.rv_activity_car.adapter = activityCarAdapter
    }
}
