/*
 * Pairs an integer type with an optional SourcePageRequest and defines the KEY_SOURCE_REQUEST
 * string constant.
 */
package com.sylelio.zd.main.source.data

data class SourceFilterFromWeb(val type: Int, val param: SourcePageRequest?) {
    companion object {
        const val KEY_SOURCE_REQUEST: String = "KEY_SOURCE_REQUEST"
    }
}
