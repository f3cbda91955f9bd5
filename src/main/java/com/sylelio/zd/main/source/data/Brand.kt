package com.sylelio.zd.main.source.data

/**
 * Holds a brand name, an optional logo and a reassignable grouping letter.
 */
data class Brand(val brand: String, val brandLogo: String?, var brandLetter: String?)
