/*
 * List item carrying one PositionVO, shown as an ActivityDelegate row.
 */
package com.sylelio.zd.main.home.adapter

import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.main.home.data.PositionVO

data class ActivityItem(val vo: PositionVO) : DisplayItem
