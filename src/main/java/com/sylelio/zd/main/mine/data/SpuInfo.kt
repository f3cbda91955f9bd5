/*
 * Holds one product entry's brand, model, series, guide price, online state and style as read-only
 * values.
 */
package com.sylelio.zd.main.mine.data

data class SpuInfo(
    val brand: String,
    val brandLogo: String,
    val guidePrice: Int,
    val guidePriceDesc: String,
    val model: String,
    val modelCombine: String,
    val onlineState: Int,
    val series: String,
    val spuNo: String,
    val style: Int
)
