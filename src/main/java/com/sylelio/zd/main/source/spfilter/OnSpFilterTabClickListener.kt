/*
 * Single callback receiving the SpFilterTab passed on a tab click.
 */
package com.sylelio.zd.main.source.spfilter

interface OnSpFilterTabClickListener {
    fun tabClick(spFilterTab: SpFilterTab)
}
