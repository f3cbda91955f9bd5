/*
 * Adapter delegate that claims PlansItem rows, creates a PlansHolder for them and fills it with
 * two fixed plans. On each bind it loads a bundled drawable into the title image and passes the
 * holder's nested adapter a new two-plan list through replaceAll. Each plan carries constant title
 * text, constant tags and the position's elements, filtered by finance product. The delegate
 * itself keeps no state between binds.
 */
package com.sylelio.zd.main.home.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapterDelegate
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.main.home.data.HomeElementVO
import com.sylelio.zd.main.home.data.PositionVO
import com.sylelio.zd.main.source.data.FinanceProduct
import com.sylelio.zd.net.image.GlideApp

class PlansDelegate(context: Context) : BaseAdapterDelegate(context) {

    /**
     * Items of any other type return early without touching the holder, and the cast below relies
     * on onCreateViewHolder having built a PlansHolder.
     */
    override fun onBindViewHolder(item: DisplayItem, position: Int, holder: RecyclerView.ViewHolder) {
        if (item !is PlansItem) return
        val positionVO = item.positionVO

        holder.itemView.apply {
            // The title image is loaded again from the same drawable on every bind.
            GlideApp.with(context)
                    .load(R.drawable.bg_plans_title)
                    .into(findViewById<ImageView>(R.id.iv_plan_title))
        }
        (holder as PlansHolder).run {
            // Both plans read the same homeElementVOS, and a null list becomes empty, which gives
            // two plans with no elements. An element goes to the first plan only when productOf
            // maps its financialType to PRODUCT_TWO, and to the second only for PRODUCT_ONE. Any
            // element that maps to something else appears in neither plan.
            planAdapter.replaceAll(
                    listOf(
                            Plan(
                                    "「随意换」用车方案 年年免费换新车",
                                    listOf(
                                            PlanTag("0首付押金可退", R.drawable.ic_home_plan_intro1),
                                            PlanTag("送税包险", R.drawable.ic_home_plan_intro2),
                                            PlanTag("每12期免费换车", R.drawable.ic_home_plan_intro3)
                                    ),
                                    (positionVO.homeElementVOS ?: emptyList()).filter { vo: HomeElementVO ->
                                        FinanceProduct.productOf(vo.financialType) == FinanceProduct.PRODUCT_TWO
                                    }
                            ),
                            Plan(
                                    "「轻松还」用车方案 低月付开豪车",
                                    listOf(
                                            PlanTag("低月付 仅指导价1%", R.drawable.ic_home_plan2_intro1),
                                            PlanTag("每12期可换车", R.drawable.ic_home_plan2_intro2)
                                    ),
                                    (positionVO.homeElementVOS ?: emptyList()).filter { vo: HomeElementVO ->
                                        FinanceProduct.productOf(vo.financialType) == FinanceProduct.PRODUCT_ONE
                                    }
                            )
                    )
            )
        }
    }

    /**
     * The delegate is chosen by item type alone; position is not used.
     */
    override fun isViewType(item: DisplayItem, position: Int): Boolean {
        return item is PlansItem
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return PlansHolder(parent)
    }
}
