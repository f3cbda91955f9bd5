/*
 * Called by ListStatusDelegate when the error view's reload button is tapped.
 */
package com.sylelio.zd.main.source.adapter

interface OnListStatusListener {
    fun onRefresh()
}
