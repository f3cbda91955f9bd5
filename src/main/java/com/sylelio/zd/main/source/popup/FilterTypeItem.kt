/*
 * Groups a titled list of filter items under one filter type value.
 */
package com.sylelio.zd.main.source.popup

data class FilterTypeItem(
  val title: String,
  @FilterType
  val filterType: Int,
  val filters: List<FilterItem>
)
