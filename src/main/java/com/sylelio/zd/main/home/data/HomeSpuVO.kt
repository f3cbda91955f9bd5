/*
 * Immutable home-screen product record: only spuNo is required, while name, brand, model and
 * payment texts may be null.
 */
package com.sylelio.zd.main.home.data

data class HomeSpuVO(
    val spuNo: String,
    val spuName: String?,
    val brand: String?,
    val series: String?,
    val model: String?,
    val guidePrice: String?,
    val firstPay: String?,
    val firstPayDesc: String?,
    val periodPay: String?,
    val periodPayDesc: String?
)
