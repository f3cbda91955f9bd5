/*
 * Groups user profile fields with one required BusinessFeature. Every other field, including the
 * Boolean, may be null.
 */
package com.sylelio.zd.main.mine.data

data class MineInfo(
    val address: String?,
    val businessFeatureDTO: BusinessFeature,
    val phone: String?,
    val remark: String?,
    val sex: String?,
    val userName: String?,
    val userNo: String?,
    val calculatorH5Url: String?,
    val orderOrRiskState: Boolean?
)
