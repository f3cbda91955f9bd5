/*
 * Holds one list row: a served city name or a styled hint text.
 */
package com.sylelio.zd.main

data class CityServe(val isHint: Boolean, val showStr: CharSequence)
