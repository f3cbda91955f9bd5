/*
 * Renders CityServe items as two kinds of row. The isHint flag picks the view type, the type picks
 * the holder, and binding writes showStr into that holder's text view.
 */
package com.sylelio.zd.main

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapter

class CityServeAdapter(context: Context) : BaseAdapter<CityServe>(context) {

    companion object {
        const val TYPE_CITY = 0x01
        const val TYPE_HINT = 0x02
    }

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).isHint) {
            TYPE_HINT
        } else {
            TYPE_CITY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than TYPE_CITY gets the hint holder.
        return if (viewType == TYPE_CITY) CityServeHolder(parent) else LocationHintHolder(parent)
    }

    /**
     * showStr is set as a CharSequence, so spans built by the activity keep their styling.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CityServeHolder) {
            holder.itemView.findViewById<TextView>(R.id.tv_city).text = getItem(position).showStr
        } else if (holder is LocationHintHolder) {
            holder.itemView.findViewById<TextView>(R.id.tv_hint).text = getItem(position).showStr
        }
    }
}
