/*
 * Callback run by the reload button on the status row's error view.
 */
package com.sylelio.zd.search.adapter

interface OnSearchStatusListener {
    fun onRefresh()
}
