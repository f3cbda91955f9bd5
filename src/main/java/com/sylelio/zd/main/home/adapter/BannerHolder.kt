/*
 * Holder that only inflates the banner layout, with no setup.
 */
package com.sylelio.zd.main.home.adapter

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class BannerHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.delegate_banner)
