/*
 * Declares a callback that passes one FilterItem chosen as a more-filter selection.
 */
package com.sylelio.zd.main.source.popup

interface OnFilterMoreSelectedListener {

  fun moreSelected(filter: FilterItem)
}
