/*
 * An Int annotated with FilterType is limited to the six FILTER_ constants of FilterItem, so lint
 * flags any other value passed there.
 */
package com.sylelio.zd.main.source.popup

import androidx.annotation.IntDef

import com.sylelio.zd.main.source.popup.FilterItem.Companion.FILTER_MONTHLY_PAY
import com.sylelio.zd.main.source.popup.FilterItem.Companion.FILTER_TYPE_BRAND
import com.sylelio.zd.main.source.popup.FilterItem.Companion.FILTER_TYPE_DISPLACEMENT
import com.sylelio.zd.main.source.popup.FilterItem.Companion.FILTER_TYPE_ENERGY
import com.sylelio.zd.main.source.popup.FilterItem.Companion.FILTER_TYPE_PRICE
import com.sylelio.zd.main.source.popup.FilterItem.Companion.FILTER_TYPE_TYPE

/**
 * The filter types of FilterItem.
 */
@IntDef(FILTER_TYPE_BRAND, FILTER_TYPE_PRICE, FILTER_TYPE_TYPE, FILTER_TYPE_DISPLACEMENT,
        FILTER_TYPE_ENERGY, FILTER_MONTHLY_PAY)
/**
 * SOURCE retention keeps the annotation out of the compiled classes; only lint and the IDE use it.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class FilterType
