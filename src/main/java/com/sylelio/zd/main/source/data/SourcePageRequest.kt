/*
 * Carries the optional filter criteria of a paged vehicle-source list request on top of
 * BasePageRequest; each filter stays null until set.
 */
package com.sylelio.zd.main.source.data

import com.sylelio.zd.net.api.base.BasePageRequest

/**
 * @Description 车源分页列表请求
 */
class SourcePageRequest : BasePageRequest() {
    var provinceCityString: String? = null
    var brand: String? = null
    var style: Int? = null
    var energyType: Int? = null
    /**
     * Uses the same RangeFilter type that SourceFilterInfo lists for prices.
     */
    var priceRange: RangeFilter? = null
    var payMonthlyRange: RangeFilter? = null
    var engineDisplacementRange: RangeFilter? = null
}
