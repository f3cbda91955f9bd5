/*
 * List item carrying the banner entries for BannerDelegate.
 */
package com.sylelio.zd.main.home.adapter

import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.main.home.data.HomeElementVO

data class BannerItem(var banners: List<HomeElementVO>) : DisplayItem
