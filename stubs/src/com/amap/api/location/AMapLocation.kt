// Stand-in for AMap location (com.amap.api.location), in place of the served location 5.5.0, which
// cannot run under Robolectric: it locates from cell and Wi-Fi scans on its own threads, which outlive
// a test, so only the first test in a JVM gets an answer to its request.
// A location result: errorCode 0 with coordinates and place names, or a failure's code and info.
package com.amap.api.location

import android.location.Location

class AMapLocation(location: Location) : Location(location) {
    var errorCode = 0
    var errorInfo = "success"
    var province: String? = null
    var city: String? = null
    var district: String? = null

    companion object {
        /** No location could be had. */
        const val ERROR_CODE_FAILURE_LOCATION = 13
        /** The app may not read the location. */
        const val ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12

        internal fun failure(code: Int, info: String): AMapLocation =
            AMapLocation(Location("amap")).apply {
                errorCode = code
                errorInfo = info
            }
    }
}
