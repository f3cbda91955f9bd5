/*
 * Declares a callback that passes one selected FilterBrandItem to its implementer.
 */
package com.sylelio.zd.main.source.popup

interface OnFilterBrandSelectedListener {

  fun brandSelected(brand: FilterBrandItem)
}
