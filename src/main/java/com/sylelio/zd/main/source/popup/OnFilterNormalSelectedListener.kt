/*
 * Declares a callback that passes one FilterItem chosen as a normal-filter selection.
 */
package com.sylelio.zd.main.source.popup

interface OnFilterNormalSelectedListener {

  fun normalSelected(filter: FilterItem)
}
