/*
 * Holder for one plan tag row, built from the parent and the item_list_plan_tag layout.
 */
package com.sylelio.zd.main.source.adapter

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

class PlanTagHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_list_plan_tag)
