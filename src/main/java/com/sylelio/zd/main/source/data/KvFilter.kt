/*
 * Pairs an integer filter key with an optional display value.
 */
package com.sylelio.zd.main.source.data

data class KvFilter(val key: Int, val value: String?)
