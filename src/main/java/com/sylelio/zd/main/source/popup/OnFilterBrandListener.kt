/*
 * Declares a callback that receives a single FilterBrandItem as a brand filter.
 */
package com.sylelio.zd.main.source.popup

interface OnFilterBrandListener {

  fun brandFilter(filter: FilterBrandItem)
}
