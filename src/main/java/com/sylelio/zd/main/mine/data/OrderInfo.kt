/*
 * Pairs a required state string and SpuInfo with an optional detail URL.
 */
package com.sylelio.zd.main.mine.data

data class OrderInfo(
    val orderState: String,
    val spuInfoDTO: SpuInfo,
    val jumpOrderDetailUrl: String?
)
