package com.sylelio.zd.search

/**
 * Outcome of a search suggestion request: success flag, error message and payload.
 */
data class SearchResult<out T>(
    val success: Boolean,
    val msg: String?,
    val data: T?
)
