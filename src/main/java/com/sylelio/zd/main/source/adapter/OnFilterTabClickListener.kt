/*
 * Callback that receives the FilterTab that was clicked.
 */
package com.sylelio.zd.main.source.adapter

import com.sylelio.zd.main.source.popup.FilterTab

interface OnFilterTabClickListener {
    fun tabClick(filterTab: FilterTab)
}
