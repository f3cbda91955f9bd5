/*
 * Declares a callback that receives one FilterItem as a normal filter.
 */
package com.sylelio.zd.main.source.popup

interface OnNormalFilterListener {
  fun normalFilter(filter: FilterItem)
}
