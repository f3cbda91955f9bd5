/*
 * Holds one page of a paged result; records may be null.
 */
package com.sylelio.zd.net.api.base

data class BasePageResponse<T>(
        val current: Int,
        val limit: Int,
        val offset: Int,
        val pages: Int,
        val records: List<T>?
)
