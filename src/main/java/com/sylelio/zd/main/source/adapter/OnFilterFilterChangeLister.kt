/*
 * Callback receiving the selected filter items after a change; the list may be null.
 */
package com.sylelio.zd.main.source.adapter

import com.sylelio.zd.main.source.popup.FilterItem

interface OnFilterFilterChangeLister {
    fun change(filterSelected: List<FilterItem>?)
}
