/*
 * Holder for the introduce row, handing BaseViewHolder the delegate_home_introduce layout.
 */
package com.sylelio.zd.main.home.adapter

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class IntroduceHolder(parent: ViewGroup):BaseViewHolder(parent,R.layout.delegate_home_introduce)
