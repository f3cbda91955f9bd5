/*
 * Marker row with no data; TagDelegate renders every instance the same way.
 */
package com.sylelio.zd.main.home.adapter

import com.sylelio.zd.base.recycler.DisplayItem

class TagItem : DisplayItem
