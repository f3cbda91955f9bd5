package com.sylelio.zd.web

/**
 * An H5 share from a deep link: value is the page url, thumb the thumbnail url. wxType picks the
 * WeChat scene; any other value lets the user choose in the share sheet.
 */
class ShareInfo {
    companion object {
        const val TYPE_CHAT = "chat"
        const val TYPE_TIMELINE = "timeline"
    }

    var value: String? = null
    var wxType: String? = null
    var title: String? = null
    var message: String? = null
    var thumb: String? = null
}
