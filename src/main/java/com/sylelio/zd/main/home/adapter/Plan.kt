/*
 * One plan card: a title, its tags and its recommended cars.
 */
package com.sylelio.zd.main.home.adapter

import com.sylelio.zd.main.home.data.HomeElementVO

data class Plan(val title:String,val planTags:List<PlanTag>,val planCars:List<HomeElementVO>)
