/*
 * Callback for filter popups, receiving popupHide and tabClick with an SpFilterTab.
 */
package com.sylelio.zd.main.source.spfilter

interface OnSpFilterPopupTabClickListener {
    fun popupHide()
    fun tabClick(spFilterTab: SpFilterTab)
}
