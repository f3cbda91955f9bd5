/*
 * Keeps the session id and phone in memory, backed by PreferenceHelper. A setter writes both the
 * field and storage, and a getter falls back to storage while the field is null.
 */
package com.sylelio.zd.net.api.base

import android.text.TextUtils

import com.sylelio.zd.base.helper.PreferenceHelper

object UserHelper {

    private const val KEY_SESSION_ID = "sessionId"
    private const val KEY_PHONE = "phone"
    const val ttid = "android_khc_20103"

    var sessionId: String? = null
        get() = field ?: PreferenceHelper.getString(KEY_SESSION_ID, null)
        set(value) {
            field = value
            PreferenceHelper.putString(KEY_SESSION_ID, value)
        }

    var phone: String? = null
        get() = field ?: PreferenceHelper.getString(KEY_PHONE, null)
        set(value) {
            field = value
            PreferenceHelper.putString(KEY_PHONE, value)
        }

    /**
     * The session id counts whether it comes from memory or storage; null or empty means logged
     * out.
     */
    fun isLoggedIn(): Boolean {
        return !TextUtils.isEmpty(sessionId)
    }
}
