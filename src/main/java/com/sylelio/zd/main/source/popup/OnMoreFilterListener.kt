/*
 * Declares a callback that receives a whole list of FilterItem values at once.
 */
package com.sylelio.zd.main.source.popup

interface OnMoreFilterListener {

  fun moreFilter(filters: List<FilterItem>)
}
