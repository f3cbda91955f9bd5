/*
 * Risk record with four fields, all nullable, so none is guaranteed present.
 */
package com.sylelio.zd.main.mine.data

data class OrderRiskInfo(
    val jumpLink: String?,
    val orderId: Long?,
    val riskState: Int?,
    val riskStateDesc: String?
)
