/*
 * Footer callbacks: onLoadMore fires while the footer shows progress, and onReload fires when the
 * error footer is tapped.
 */
package com.sylelio.zd.main.source.adapter

interface OnListBottomListener {
    fun onReload()
    fun onLoadMore()
}
