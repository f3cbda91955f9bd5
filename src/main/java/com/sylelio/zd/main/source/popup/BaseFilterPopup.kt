/*
 * Full-screen popup shell that inflates a shared frame, places a subclass layout inside its
 * container, and wires up a filter tab strip. Tapping the tab that belongs to this popup asks the
 * listener to hide it, while tapping any other tab is passed on as a tab switch. Subclasses supply
 * the layout id and handle filter data and the current selection.
 */
package com.sylelio.zd.main.source.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.sylelio.zd.R
import com.sylelio.zd.main.source.adapter.OnFilterTabClickListener
import com.sylelio.zd.main.source.adapter.SourceFilterTabView
import com.sylelio.zd.main.source.data.SourceFilterInfo

abstract class BaseFilterPopup(val context: Context,
                               filterTabs: List<FilterTab>,
                               val myFilterTab: FilterTab)
    : PopupWindow(LayoutInflater.from(context).inflate(R.layout.popup_filter_base,null), LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) {



    /**
     * This is called from the base init block, before subclass fields are initialized, so an
     * override must return a value that needs no subclass state.
     */
    abstract fun getContentId():Int

    private fun getLayoutId():Int{
        return getContentId()
    }

    init {
        LayoutInflater.from(context).inflate(getLayoutId(),contentView.findViewById<FrameLayout>(R.id.view_container),true)

        isFocusable = true
        isOutsideTouchable = false
        animationStyle = R.style.pop_animation
        contentView.findViewById<View>(R.id.place_bar).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<View>(R.id.place_tab).setOnClickListener {
            dismiss()
        }

        // The strip shows every tab passed in, with this popup's own tab marked as current.
        contentView.findViewById<SourceFilterTabView>(R.id.place_filter).setTabs(filterTabs)
        contentView.findViewById<SourceFilterTabView>(R.id.place_filter).setCurrentTab(myFilterTab)
        contentView.findViewById<SourceFilterTabView>(R.id.place_filter).filterTabClickListener = object: OnFilterTabClickListener{
            override fun tabClick(filterTab: FilterTab) {
                myTabClick(filterTab)
            }
        }
    }

    private fun myTabClick(ft:FilterTab){
        if(ft == myFilterTab){
            tabClick?.popupHide()
        }else{
            tabClick?.tabClick(ft)
        }
    }

    abstract fun setFilter(sourceFilterInfo: SourceFilterInfo?)

    abstract fun setSelected(selected:List<FilterItem>)

    /**
     * Stays null until a caller sets it, and tab clicks do nothing until then.
     */
    var tabClick:OnFilterPopupTabClickListener? = null

}
