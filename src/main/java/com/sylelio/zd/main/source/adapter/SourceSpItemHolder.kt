/*
 * Attaches the delegate_home_source_item layout to a BaseViewHolder built for the given parent.
 */
package com.sylelio.zd.main.source.adapter

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class SourceSpItemHolder(
    parent: ViewGroup
) : BaseViewHolder(parent, R.layout.delegate_home_source_item)
