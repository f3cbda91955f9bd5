/*
 * Settings row item: a display title and its row click listener.
 */
package com.sylelio.zd.main.mine.adapter

import android.view.View
import com.sylelio.zd.base.recycler.DisplayItem

data class SettingItem(val title: CharSequence, val click: View.OnClickListener) : DisplayItem
