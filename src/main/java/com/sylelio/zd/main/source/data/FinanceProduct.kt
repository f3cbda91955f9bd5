/*
 * Defines two finance products, each with an integer type code and a display text.
 */
package com.sylelio.zd.main.source.data

enum class FinanceProduct(val type: Int, val desc: String) {
    PRODUCT_ONE(1, "轻松还"), PRODUCT_TWO(2, "随意换");

    companion object {
        fun productOf(type: Int?): FinanceProduct {
            for (p in values()) {
                if (type != null && p.type == type) {
                    return p
                }
            }
            // A null or unmatched code, such as 3, falls back to PRODUCT_ONE.
            return PRODUCT_ONE
        }
    }
}
