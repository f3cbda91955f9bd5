/*
 * Lists the selectable server environments, each pairing a label returned by itemShowDesc with its
 * base URL.
 */
package com.sylelio.zd.net.api

import com.sylelio.zd.base.dialog.BottomSelectorDialog

enum class EnvType(private val desc: String, val baseUrl: String) : BottomSelectorDialog.ItemShow {
    ONLINE("线上", "https://prod.example/api/"),
    PRE("预发", "https://pre.example/api/"),
    DEBUG("测试", "https://test.example/api/");

    override fun itemShowDesc(): CharSequence {
        return desc
    }
}
