/*
 * Mutable state for the full-list status row, read by ListStatusDelegate on bind.
 */
package com.sylelio.zd.main.source.adapter

import com.sylelio.zd.base.recycler.DisplayItem

class ListStatusItem : DisplayItem {

    companion object {
        /**
         * These numbers differ from ListBottomItem's: error is 0 here but 1 in ListBottomItem.
         */
        const val STATE_ERROR = 0
        const val STATE_PROGRESS = 1
        const val STATE_EMPTY = 2
    }

    /**
     * Starts in the error state, unlike the footer item.
     */
    var state = STATE_ERROR
    var errorMsg: String? = null
    var errorIcon: Int? = null
    var viewHeight: Int = 0
    var onListStatusListener: OnListStatusListener? = null

    fun showError(errorMsg: String?, errorIcon: Int?) {
        state = STATE_ERROR
        this.errorMsg = errorMsg
        // A null icon is stored as 0.
        this.errorIcon = errorIcon ?: 0
    }

    fun showProgress() {
        state = STATE_PROGRESS
    }

    fun showEmpty() {
        state = STATE_EMPTY
    }
}
