package com.sylelio.zd.main.mine.adapter

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

/**
 * [layout/delegate_mine_header.xml]
 */
internal class MineHeaderHolder(parent: ViewGroup) : BaseViewHolder(
        parent,
    R.layout.delegate_mine_header
)
