/*
 * View holder that inflates the letter header layout for the sticky headers of the brand list.
 */
package com.sylelio.zd.main.source.popup

import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

class FilterBrandStickyHolder(parent:ViewGroup):
    BaseViewHolder(parent,R.layout.item_letter_header)
