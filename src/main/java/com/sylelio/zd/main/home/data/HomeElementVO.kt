/*
 * One element inside a position; homeSpuVO is the only non-nullable field.
 */
package com.sylelio.zd.main.home.data

data class HomeElementVO(
        val elementType: Int?,
        val financialType: Int?,
        val homeSpuVO: HomeSpuVO,
        val id: Long?,
        val imgUrl: String?,
        val skipUrl: String?
)
