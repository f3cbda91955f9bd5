/*
 * Holds a filter tab's type and name, plus mutable activated and key strings.
 */
package com.sylelio.zd.main.source.spfilter

class SpFilterTab(val tabType: Int, val tabName: String) {

    var tabActivated: String? = null
    var keyString: String? = null
}
