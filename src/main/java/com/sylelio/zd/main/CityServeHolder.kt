/*
 * Row holder for a served city, inflated from its own item layout.
 */
package com.sylelio.zd.main

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

class CityServeHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_city_serve)
