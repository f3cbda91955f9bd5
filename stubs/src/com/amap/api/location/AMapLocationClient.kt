// Stand-in for AMap location (com.amap.api.location), in place of the served location 5.5.0, which
// cannot run under Robolectric: it locates from cell and Wi-Fi scans on its own threads, which outlive
// a test, so only the first test in a JVM gets an answer to its request.
// Answers each startLocation once, on the main thread, from the system LocationManager's freshest
// last known fix, named with the system Geocoder; a failure with an error code and info otherwise.
package com.amap.api.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

import androidx.core.content.ContextCompat

import java.io.IOException

class AMapLocationClient(context: Context) {
    private val context = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null

    /** Each request is answered once from the last known fix, so no option changes the answer. */
    fun setLocationOption(option: AMapLocationClientOption) {
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    /** Drops the listener: a request still pending answers no one. */
    fun onDestroy() {
        listener = null
    }

    fun startLocation() {
        // Looked up at once; the answer comes through the main looper, later, as the SDK's does.
        val result = locate()
        mainHandler.post { listener?.onLocationChanged(result) }
    }

    private fun locate(): AMapLocation {
        val permitted = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!permitted) {
            return AMapLocation.failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限")
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix: Location = locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
            ?: return AMapLocation.failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败，无可用位置")

        val location = AMapLocation(fix)
        try {
            @Suppress("DEPRECATION")
            Geocoder(context).getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()?.let {
                location.province = it.adminArea
                location.city = it.locality
                location.district = it.subLocality
            }
        } catch (e: IOException) {
            // Coordinates without names: the Geocoder has no service to ask.
        }
        return location
    }
}
