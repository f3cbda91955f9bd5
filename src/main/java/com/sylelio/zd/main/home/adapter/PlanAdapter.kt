/*
 * Adapter for plan cards. Each bind writes the plan title, sizes the tag grid to one column per
 * tag, and fills the holder's nested tag and car adapters. Each car is labelled with one of two
 * event names, chosen by its finance product.
 */
package com.sylelio.zd.main.home.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapter
import com.sylelio.zd.base.view.TrapeziumTextView
import com.sylelio.zd.main.source.data.FinanceProduct

class PlanAdapter(context: Context) : BaseAdapter<Plan>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        PlanHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item=getItem(position)
        val itemView=holder.itemView
        itemView.findViewById<TrapeziumTextView>(R.id.tv_plan_title).setText(item.title)
        // Replaces the three-column manager that PlanHolder set, so the tags form a single row;
        // four tags give four columns. An empty tag list gives a span count of 0, which
        // GridLayoutManager rejects.
        itemView.findViewById<RecyclerView>(R.id.rv_plan_tag)
            .layoutManager = GridLayoutManager(itemView.context, item.planTags.size)
        // The cast holds because onCreateViewHolder only creates PlanHolder.
        val holder=holder as PlanHolder
        holder.planTagAdapter.replaceAll(item.planTags)
        // Cars whose product is PRODUCT_TWO get the first name, and every other product gets the
        // second.
        holder.planCarAdapter.replaceAll(item.planCars.map {
            CarRecommendInfo(
                it,
                if (FinanceProduct.productOf(it.financialType)==FinanceProduct.PRODUCT_TWO)"KHC_homepage_SYHchoice_frame" else "KHC_homepage_QSHchoice_frame"
            )
        })
    }
}
