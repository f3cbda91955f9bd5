/*
 * Holds a title, a list of integers and a complete title, all of them nullable.
 */
package com.sylelio.zd.main.home.data

data class MarketTitleDTO(
    val title: String?,
    val numberList: List<Int>?,
    val completeTitle:String?
)
