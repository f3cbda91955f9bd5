/*
 * Row holder for the location hint, inflated from its own item layout.
 */
package com.sylelio.zd.main

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

class LocationHintHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_location_hint)
