/*
 * Holds one car recommendation row, handing BaseViewHolder the item_car_recommend layout.
 */
package com.sylelio.zd.main.home.adapter

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

class CarRecommendHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.item_car_recommend)
