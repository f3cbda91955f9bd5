/*
 * Supplies banner pages for a pager: each page is a center-cropped ImageView that Glide loads from
 * an item's imgUrl. Tapping a page first notifies the optional listener, then opens that item's
 * skipUrl through WebUtils.
 */
package com.sylelio.zd.base.pager

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.sylelio.zd.base.pager.vp.BaseViewPagerAdapter
import com.sylelio.zd.main.home.data.HomeElementVO
import com.sylelio.zd.net.image.GlideApp
import com.sylelio.zd.web.WebUtils

class BannerAdapter(val context: Context, data: MutableList<HomeElementVO>) :
    BaseViewPagerAdapter<HomeElementVO>(data) {

    var listener: OnItemClickLister? = null

    /**
     * Creates a fresh view on every call. The click handler captures realPos and reads mData at
     * click time, so a changed list changes the target.
     */
    override fun newView(realPos: Int): View {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        GlideApp.with(context).load(mData[realPos].imgUrl).into(imageView)

        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.itemClick()
                WebUtils.turnToWeb(context, mData[realPos].skipUrl)
            }

        })
        return imageView
    }

    interface OnItemClickLister {
        fun itemClick()
    }
}
