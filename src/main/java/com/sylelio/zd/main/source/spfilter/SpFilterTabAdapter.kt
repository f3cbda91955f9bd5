/*
 * Binds filter tabs into RecyclerView rows, showing each tab's tabActivated text when present and
 * its tabName otherwise. The selectedTab property and each tab's own tabActivated value give every
 * row one of three looks, and changing selectedTab rebinds all rows. Row clicks go to
 * onTabListener, which is read at click time, so a listener set after binding still receives them
 * and a null one drops them.
 */
package com.sylelio.zd.main.source.spfilter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.BaseAdapter

class SpFilterTabAdapter(context: Context) : BaseAdapter<SpFilterTab>(context) {
  var onTabListener: OnSpFilterTabClickListener? = null

  /**
   * Rows are matched against this by tabType, so one change can alter several rows; the full
   * rebind keeps them all consistent.
   */
  var selectedTab: SpFilterTab? = null
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return SpFilterTabHolder(parent)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val itemView = holder.itemView
    val tab = getItem(position)

    itemView.findViewById<TextView>(R.id.tv_filter_tab).text = tab.tabActivated ?: tab.tabName

    val type = tab.tabType
    val select = selectedTab

    // Selection outranks activation: a tab matching the selected tabType shows selected but not
    // activated even if tabActivated is set, and tabs that share that type all show selected.
    if (select != null && type == select.tabType) {
      itemView.findViewById<TextView>(R.id.tv_filter_tab).isSelected = true
      itemView.findViewById<TextView>(R.id.tv_filter_tab).isActivated = false
    } else if (tab.tabActivated != null) {
      itemView.findViewById<TextView>(R.id.tv_filter_tab).isSelected = false
      itemView.findViewById<TextView>(R.id.tv_filter_tab).isActivated = true
    } else {
      itemView.findViewById<TextView>(R.id.tv_filter_tab).isSelected = false
      itemView.findViewById<TextView>(R.id.tv_filter_tab).isActivated = false
    }

    itemView.setOnClickListener {
      onTabListener?.tabClick(tab)
    }
  }
}
