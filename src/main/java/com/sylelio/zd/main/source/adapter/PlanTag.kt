/*
 * Tag text paired with the drawable resource that PlanTagAdapter shows beside it.
 */
package com.sylelio.zd.main.source.adapter

import androidx.annotation.DrawableRes

data class PlanTag(val tag: String, @DrawableRes val tagIcon: Int)
