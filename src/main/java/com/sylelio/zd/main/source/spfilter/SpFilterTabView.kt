/*
 * Compound view that inflates custom_sp_filter_tab and shows its tabs through a SpFilterTabAdapter
 * it creates once in init. Each public method forwards to that adapter for the listener, the tab
 * list, the selection or a full refresh, so callers never reach the adapter directly.
 */
package com.sylelio.zd.main.source.spfilter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R

class SpFilterTabView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  private val filterTabAdapter: SpFilterTabAdapter

  init {
    View.inflate(context, R.layout.custom_sp_filter_tab, this)

    // Two columns only until setTabs replaces the layout manager.
    findViewById<RecyclerView>(R.id.view_tab_recycler).layoutManager = GridLayoutManager(context, 2)
    filterTabAdapter = SpFilterTabAdapter(context)
    findViewById<RecyclerView>(R.id.view_tab_recycler).adapter = filterTabAdapter
  }

  fun setFilterTabClickListener(filterTabClickListener: OnSpFilterTabClickListener?) {
    filterTabAdapter.onTabListener = filterTabClickListener
  }

  fun setTabs(tabs: List<SpFilterTab>) {
    // One column per tab puts every tab in a single row, e.g. three tabs give three columns; tabs
    // must not be empty, as GridLayoutManager rejects a span count below 1.
    findViewById<RecyclerView>(R.id.view_tab_recycler).layoutManager =
      GridLayoutManager(context, tabs.size)
    filterTabAdapter.replaceAll(tabs)
  }

  fun setSelectedTab(tab: SpFilterTab?) {
    filterTabAdapter.selectedTab = tab
  }

  /**
   * Rebinds every row, e.g. after tab objects were changed in place without a new list.
   */
  fun notifyDataChange() {
    filterTabAdapter.notifyDataSetChanged()
  }
}
