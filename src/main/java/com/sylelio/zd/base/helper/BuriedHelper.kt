/*
 * Builds custom analytics events and dispatches them. The two sendCustomBuriedEvent overloads
 * funnel into sendBuriedEvent with empty strings for the absent fields. sendBuriedEvent attaches
 * the device id from getUtdid and the current time to every event, and adds content, refer and the
 * logged-in user's phone only when they are non-empty. The built hit is then either sent through
 * the analytics service's default tracker or logged, depending on SEND_POINT.
 */
package com.sylelio.zd.base.helper

import android.text.TextUtils
import android.util.Log
import com.alibaba.sdk.android.man.MANHitBuilders
import com.alibaba.sdk.android.man.MANServiceProvider
import com.sylelio.zd.ZdApplication
import com.sylelio.zd.net.api.base.UserHelper
import com.ta.utdid2.device.UTDevice

/**
 * 阿里巴巴 UT 用户行为采集
 */
object BuriedHelper {

    /**
     * utdid：设备id，用户唯一确定设备；
     * timestamp：事件发生的事件戳；
     * content：事件发生的内容；
     * 选填项：
     * refer：事件发生的页面；
     * phone_number：	当前的手机号码；
     */
    private const val UTDID: String = "utdid"
    private const val TIMESTAMP: String = "timestamp"
    private const val CUSTOMER_PARAMS_KEY_CONTENT: String = "content"
    private const val CUSTOMER_PARAMS_KEY_REFER: String = "refer"
    private const val PHONE_NUMBER: String = "phone_number"

    /**
     * Chooses in sendBuriedEvent between sending to the default tracker (true) and only logging
     * the built event (false).
     */
    private var SEND_POINT = true

    fun getUtdid(): String {
        return UTDevice.getUtdid(ZdApplication.getApp())
    }

    /**
     * 自定义事件 — 手动埋点
     */
    fun sendCustomBuriedEvent(buriedType: String) {
        // Empty strings make the emptiness checks in sendBuriedEvent leave out both optional
        // properties.
        sendBuriedEvent(buriedType, "", "")
    }

    fun sendCustomBuriedEvent(buriedType: String, content: String) {
        sendBuriedEvent(buriedType, content, "")
    }

    fun sendBuriedEvent(buriedType: String, content: String?, refer: String?) {
        // TextUtils.isEmpty is true for null as well as "", so a missing content, refer or phone
        // is omitted rather than sent blank; for example, sendCustomBuriedEvent("login") carries
        // only utdid and timestamp.
        val isContentEmpty = TextUtils.isEmpty(content)
        val isReferEmpty = TextUtils.isEmpty(refer)
        val isPhoneEmpty = TextUtils.isEmpty(UserHelper.phone)

        val event = MANHitBuilders.MANCustomHitBuilder(buriedType).apply {
            setProperty(UTDID, getUtdid())
            // Milliseconds since the epoch, written as a decimal string because properties are
            // string-valued.
            setProperty(TIMESTAMP, System.currentTimeMillis().toString())
            if (!isContentEmpty) setProperty(CUSTOMER_PARAMS_KEY_CONTENT, content)
            if (!isReferEmpty) setProperty(CUSTOMER_PARAMS_KEY_REFER, refer)
            if (!isPhoneEmpty) setProperty(PHONE_NUMBER, UserHelper.phone)
        }.build()

        if (SEND_POINT) {
            MANServiceProvider.getService().manAnalytics.defaultTracker.send(event)
        } else {
            Log.i("xyz", "$event")
        }
    }
}
