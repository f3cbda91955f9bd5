// Stand-in for AMap location (com.amap.api.location), in place of the served location 5.5.0, which
// cannot run under Robolectric: it locates from cell and Wi-Fi scans on its own threads, which outlive
// a test, so only the first test in a JVM gets an answer to its request.
// Receives the result of a location request.
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
