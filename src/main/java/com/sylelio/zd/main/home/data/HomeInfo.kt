/*
 * Home response, where positionVOS alone decides which rows getHomeResponse builds.
 */
package com.sylelio.zd.main.home.data

import com.sylelio.zd.main.source.data.SourceInfo

data class HomeInfo(
        val appSpuItemDTO: SourceInfo?,
        val marketTitleDTO: MarketTitleDTO?,
        val positionVOS: List<PositionVO>?
)
