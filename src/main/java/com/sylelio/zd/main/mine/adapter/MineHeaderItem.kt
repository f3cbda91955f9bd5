/*
 * Header row item holding nullable MineInfo and an optional login callback.
 */
package com.sylelio.zd.main.mine.adapter

import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.main.mine.data.MineInfo

data class MineHeaderItem(
        var mineInfo: MineInfo?,
        var loginClick: (() -> Unit)?
) : DisplayItem
