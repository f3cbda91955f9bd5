/*
 * Holder that inflates delegate_home_tag and looks up no views of its own.
 */
package com.sylelio.zd.main.home.adapter

import android.view.ViewGroup
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseViewHolder

internal class TagHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.delegate_home_tag)
