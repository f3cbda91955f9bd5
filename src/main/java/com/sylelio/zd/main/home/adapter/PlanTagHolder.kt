/*
 * View holder that inflates item_home_plan_tag and has no binding logic of its own.
 */
package com.sylelio.zd.main.home.adapter

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

class PlanTagHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_home_plan_tag)
