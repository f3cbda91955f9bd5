/*
 * Declares filter popup callbacks: one for a clicked tab and one for hiding the popup.
 */
package com.sylelio.zd.main.source.popup

interface OnFilterPopupTabClickListener {

  fun tabClick(filterTab: FilterTab)
  fun popupHide()
}
