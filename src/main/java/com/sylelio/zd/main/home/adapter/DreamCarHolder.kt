/*
 * Plain holder for dream car rows, giving BaseViewHolder the delegate_home_dream_car layout.
 */
package com.sylelio.zd.main.home.adapter

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class DreamCarHolder(parent: ViewGroup) :BaseViewHolder(parent,R.layout.delegate_home_dream_car)
