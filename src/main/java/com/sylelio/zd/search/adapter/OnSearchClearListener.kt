/*
 * Callback run when the clear-history button in the search list is tapped.
 */
package com.sylelio.zd.search.adapter

interface OnSearchClearListener {
    fun searchClear()
}
