/*
 * Pairs one index letter with the list of brands filed under it.
 */
package com.sylelio.zd.main.source.data

data class BrandGroup(val brandLetter: String, val brands: List<Brand>)
