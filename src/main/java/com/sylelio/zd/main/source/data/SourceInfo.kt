package com.sylelio.zd.main.source.data

import com.sylelio.zd.base.recycler.DisplayItem

/**
 * @Description 车源信息Model
 */
data class SourceInfo(val spuNo: String, val spuImgHead: String?,
                      val brand: String?, val series: String?, val model: String?,
                      val guidePrice: String?, val firstPay: String?, val firstPayDesc: String?, val firstPayTitle: String?,
                      val payPerMonth: String?, val payPerMonthDesc: String?, val payPerMonthTitle: String?, val isCountryArea: Boolean?,
                      val jumpUrl: String?) : DisplayItem
