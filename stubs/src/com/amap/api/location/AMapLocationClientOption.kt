// Stand-in for AMap location (com.amap.api.location), in place of the served location 5.5.0, which
// cannot run under Robolectric: it locates from cell and Wi-Fi scans on its own threads, which outlive
// a test, so only the first test in a JVM gets an answer to its request.
// How a location is asked for. The stand-in reads the last known fix in every mode, once per
// startLocation, and keeps no cache of its own.
package com.amap.api.location

class AMapLocationClientOption {
    var locationMode = AMapLocationMode.Battery_Saving
    var isOnceLocation = false
    var isLocationCacheEnable = true

    enum class AMapLocationMode {
        Battery_Saving
    }
}
