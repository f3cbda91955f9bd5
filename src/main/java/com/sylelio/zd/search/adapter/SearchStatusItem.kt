/*
 * Changeable model for the status row: each show method sets the state and stores any error
 * details, and the delegate reads them on the next bind.
 */
package com.sylelio.zd.search.adapter

import com.sylelio.zd.base.recycler.DisplayItem

class SearchStatusItem : DisplayItem {

    companion object {
        const val STATE_ERROR = 0
        const val STATE_PROGRESS = 1
        const val STATE_EMPTY = 2
    }

    /**
     * Starts at 0, which equals STATE_ERROR, until one of the show methods is called.
     */
    var state = 0

    var errorMsg: String? = null

    var errorIcon: Int? = null

    var viewHeight = 0

    var onSearchStatusListener: OnSearchStatusListener? = null

    /**
     * A null icon is stored as 0, so errorIcon is never null after this call.
     */
    fun showError(errorMsg: String?, errorIcon: Int?) {
        state = STATE_ERROR
        this.errorMsg = errorMsg
        this.errorIcon = errorIcon ?: 0
    }

    fun showProgress() {
        state = STATE_PROGRESS
    }

    fun showEmpty() {
        state = STATE_EMPTY
    }
}
