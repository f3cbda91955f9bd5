package com.sylelio.zd.main.source.data

/**
 * @Description 车源筛选后台返回的数据结构
 */
data class SourceFilterInfo(val brandGroups: List<BrandGroup>, val carStyles: List<KvFilter>,
                            val energyTypes: List<KvFilter>, val engineDisplacementRanges: List<RangeFilter>,
                            val priceRanges: List<RangeFilter>, val payMonthlyRanges: List<RangeFilter>?) {
}
