/*
 * Immutable record of five search strings, serializable so it can be passed where Java
 * serialization is required.
 */
package com.sylelio.zd.search.data

import java.io.Serializable

data class SearchInfo(val brand: String, val series: String, val model: String, val skipUrl: String, val spuNo: String) : Serializable
