/*
 * List item carrying the title text shown by ActivityTitleDelegate.
 */
package com.sylelio.zd.main.home.adapter

import com.sylelio.zd.base.recycler.DisplayItem

data class ActivityTitleItem(val title: String) : DisplayItem
