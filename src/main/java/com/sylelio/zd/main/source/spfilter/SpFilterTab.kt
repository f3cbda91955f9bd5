package com.sylelio.zd.main.source.spfilter

class SpFilterTab(private val tabType: Int, private val tabName: String) {

    /**
     * Both start null; this class itself never assigns them.
     */
    var tabActivated: String? = null
    var keyString: String? = null

    fun getTabType(): Int = tabType

    fun getTabName(): String = tabName
}
