package com.sylelio.zd.web

import org.json.JSONObject

fun JSONObject.getStringOrNull(name: String): String? {
    return if (has(name)) {
        getString(name)
    } else {
        null
    }
}

fun JSONObject.getBooleanOrNull(name: String): Boolean? {
    return if (has(name)) {
        getBoolean(name)
    } else {
        null
    }
}
