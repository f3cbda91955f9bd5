/*
 * Mutable footer state that ListBottomDelegate reads on each bind: one of three state constants,
 * an error message, extra bottom padding and the listener to call.
 */
package com.sylelio.zd.main.source.adapter

import com.sylelio.zd.base.recycler.DisplayItem

class ListBottomItem : DisplayItem {

    companion object {
        const val STATE_PROGRESS = 0
        const val STATE_ERROR = 1
        const val STATE_NO_MORE = 2
    }

    /**
     * Starts in progress, so a new footer asks for more data on its first bind.
     */
    var state = STATE_PROGRESS
    var errorMsg: String? = null
    var onListBottomListener: OnListBottomListener? = null
    var extraHeight = 0

    fun showError(errorMsg: String?) {
        state = STATE_ERROR
        this.errorMsg = errorMsg
    }

    fun showProgress() {
        state = STATE_PROGRESS
    }

    fun showNoMore() {
        state = STATE_NO_MORE
    }
}
