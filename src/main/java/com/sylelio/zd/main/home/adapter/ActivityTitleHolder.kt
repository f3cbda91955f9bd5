/*
 * Holder that only inflates the activity title layout, with no fields or setup.
 */
package com.sylelio.zd.main.home.adapter

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class ActivityTitleHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.delegate_home_activity_title)
