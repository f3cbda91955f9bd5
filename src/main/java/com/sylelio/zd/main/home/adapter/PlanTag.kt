/*
 * A tag label with tagIcon, a drawable resource id drawn above it.
 */
package com.sylelio.zd.main.home.adapter

data class PlanTag(val tag:String,val tagIcon:Int)
