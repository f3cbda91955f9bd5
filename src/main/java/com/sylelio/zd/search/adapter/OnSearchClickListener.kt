/*
 * Callback that receives the SearchInfo of a tapped history or suggestion row.
 */
package com.sylelio.zd.search.adapter

import com.sylelio.zd.search.data.SearchInfo

interface OnSearchClickListener {
    fun searchClick(info: SearchInfo)
}
