/*
 * Dream car row entry; its nullable url goes to WebUtils.turnToWeb on click.
 */
package com.sylelio.zd.main.home.adapter

import com.sylelio.zd.base.recycler.DisplayItem

data class DreamCarItem(val url: String?) :DisplayItem
