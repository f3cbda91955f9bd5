/*
 * Result of a location attempt posted under KEY_LOCATION; failures carry only success and msg,
 * leaving the place and coordinate fields null.
 */
package com.sylelio.zd.base.helper

data class LocationInfo(
    val success: Boolean,
    val msg: String,
    val areaName: String? = null,
    val cityName: String? = null,
    val provinceName: String? = null,
    val longitude: Double? = null,
    val latitude: Double? = null
) {
    companion object {
        const val KEY_LOCATION = "location"
    }
}
