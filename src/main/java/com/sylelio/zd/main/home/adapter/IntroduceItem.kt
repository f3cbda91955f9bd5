/*
 * Mutable banner slots for the introduce row; a slot left null reaches IntroduceDelegate as null
 * urls.
 */
package com.sylelio.zd.main.home.adapter

import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.main.home.data.PositionVO

class IntroduceItem :DisplayItem {

    var banner1: PositionVO? = null

    var banner2: PositionVO? = null

    var banner3: PositionVO? = null
}
