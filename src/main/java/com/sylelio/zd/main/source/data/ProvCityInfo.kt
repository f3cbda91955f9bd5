/*
 * One node of a province and city tree, with parent ids, children and initial.
 */
package com.sylelio.zd.main.source.data

data class ProvCityInfo(
    val currentId: Int?,
    val currentName: String?,
    var fatherId: Int?,
    var fatherName: String?,
    val childItems: List<ProvCityInfo>?,
    val initial: String?
)
