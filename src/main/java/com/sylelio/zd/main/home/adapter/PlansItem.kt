/*
 * Row model that wraps the position whose elements fill the plans row.
 */
package com.sylelio.zd.main.home.adapter

import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.main.home.data.PositionVO

data class PlansItem(val positionVO: PositionVO) : DisplayItem
