/*
 * Lists the four filter tabs, each with a numeric type and a display name; getDefaultFilterTabs
 * returns all four in declaration order, brand first.
 */
package com.sylelio.zd.main.source.popup

enum class FilterTab(
    val tabType: Int,
    val tabName: String
) {
    FILTER_TYPE_BRAND(
        tabType = 0,
        tabName = "品牌"
    ),
    FILTER_TYPE_PRICE(
        tabType = 1,
        tabName = "价格"
    ),
    FILTER_TYPE_TYPE(
        tabType = 2,
        tabName = "类型"
    ),
    FILTER_TYPE_MORE(
        tabType = 3,
        tabName = "更多"
    );

    companion object {
        fun getDefaultFilterTabs() = listOf(FILTER_TYPE_BRAND, FILTER_TYPE_PRICE, FILTER_TYPE_TYPE, FILTER_TYPE_MORE)
    }
}
