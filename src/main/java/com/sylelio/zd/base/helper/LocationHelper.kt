/*
 * Gets a one-shot location fix and publishes the outcome as a LocationInfo on the event bus under
 * LocationInfo.KEY_LOCATION. startLocation reposts a cached successful result. Otherwise it
 * creates a fresh client set for a single battery-saving fix without cache, and the listener
 * stores the result, posts it and destroys the client. locationPermissionDenied stores a failure
 * instead, so observers receive it through the same channel.
 */
package com.sylelio.zd.base.helper

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.jeremyliao.liveeventbus.LiveEventBus

object LocationHelper {
    /**
     * Last result; null until the first fix or permission denial. A failure is overwritten by the
     * next attempt.
     */
    private var locationInfo: LocationInfo? = null
    fun startLocation(context: Context) {
        // Both a null result and a failed one start a new request; only success == true is reused.
        if (locationInfo?.success != true) {
            // The application context keeps the client from holding a reference to an Activity.
            val locationClient = AMapLocationClient(context.applicationContext)
            val locationOption = AMapLocationClientOption().apply {
                locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
                isOnceLocation = true
                isLocationCacheEnable = false
            }
            locationClient.apply {
                setLocationOption(locationOption)
                setLocationListener {
                    // errorCode 0 marks success; otherwise the SDK's error text is kept, or a
                    // generic message when no location came back.
                    locationInfo = if (it != null && it.errorCode == 0) {
                        with(it) {
                            LocationInfo(
                                true,
                                "定位成功",
                                district,
                                city,
                                province,
                                longitude,
                                latitude
                            )
                        }
                    } else {
                        LocationInfo(false, it?.errorInfo ?: "定位失败")
                    }
                    sendLocationInfo()
                    // One fix per client: it is released once it has answered.
                    onDestroy()
                }
                startLocation()
            }
        } else {
            sendLocationInfo()
        }
    }

    fun locationPermissionDenied() {
        locationInfo = LocationInfo(false, "缺少定位权限")
        sendLocationInfo()
    }

    private fun sendLocationInfo() {
        LiveEventBus.get().with(LocationInfo.KEY_LOCATION).post(locationInfo)
    }
}
