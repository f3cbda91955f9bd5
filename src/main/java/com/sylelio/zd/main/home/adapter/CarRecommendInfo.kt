/*
 * Pairs a home element with point, which PlanAdapter fills with an event name.
 */
package com.sylelio.zd.main.home.adapter

import com.sylelio.zd.main.home.data.HomeElementVO

data class CarRecommendInfo(val vo: HomeElementVO,val point:String?)
