/*
 * Bundles ongoing-order state with optional order, service-phone and risk records; any record may
 * be null.
 */
package com.sylelio.zd.main.mine.data

data class BusinessFeature(
    val hasOngoingOrder: Boolean,
    val orderInfoDTO: OrderInfo?,
    val servicePhoneDTO: ServicePhone?,
    val orderRiskDTO: OrderRiskInfo?
)
