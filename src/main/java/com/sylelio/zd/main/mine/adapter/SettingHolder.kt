package com.sylelio.zd.main.mine.adapter

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

/**
 * [layout/delegate_mine_setting_item.xml]
 */
internal class SettingHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.delegate_mine_setting_item)
