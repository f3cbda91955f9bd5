/*
 * Shows a list of items in a sheet pinned to the bottom of the screen and reports which one the
 * user picks. Each item gives its own label through ItemShow. The adapter binds those labels and
 * forwards row taps to a wrapper that calls the caller's listener and then dismisses. An optional
 * cancel listener is read when the button is tapped, so it can be set at any time, and it replaces
 * the cancel button's default dismiss.
 */
package com.sylelio.zd.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R

/**
 * An empty title hides the title view. Items appear in list order, and the position passed to the
 * listener is the index into items.
 */
class BottomSelectorDialog<T : BottomSelectorDialog.ItemShow>(
    context: Context,
    private val items: List<T>,
    private val listener: OnClickListener<T>,
    private var title: String = ""
) :
    Dialog(context, R.style.DialogTip) {

    private var cancelListener: OnCancelListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_selector)

        val titleTv = findViewById<TextView>(R.id.tv_title_select)
        val rv = findViewById<RecyclerView>(R.id.rv_bottom_select)
        findViewById<View>(R.id.tv_bottom_select_cancel).setOnClickListener {
            // With a cancel listener set, the button only calls it and leaves the dialog open, so
            // that listener must dismiss if it wants to close. Without one the button just
            // dismisses.
            if (cancelListener == null) {
                dismiss()
            } else {
                cancelListener?.onCancelClick()
            }
        }
        titleTv.text = title
        titleTv.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        // Wrapping the caller's listener makes every item tap close the dialog right after the
        // callback. For example, a tap on the third row calls onItemClick(2, items[2]) and then
        // dismiss().
        val adapter = MyAdapter(items, object : OnClickListener<T> {
            override fun onItemClick(pos: Int, t: T) {
                listener.onItemClick(pos, t)
                dismiss()
            }
        })
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        // With nested scrolling off, the list does not dispatch nested scroll events to an
        // enclosing scrolling parent.
        rv.isNestedScrollingEnabled = false

        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.anim_slide_share_from_bottom)
            val lp = attributes
            // Full width and wrap-content height are set on the window's attributes, next to the
            // bottom gravity and slide animation. This runs only when the window is not null.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        setCancelable(true)
    }

    fun setCancelListener(cancelListener: OnCancelListener) {
        this.cancelListener = cancelListener
    }

    interface OnClickListener<T> {
        fun onItemClick(pos: Int, t: T)
    }
    interface OnCancelListener {
        fun onCancelClick()
    }

    interface ItemShow {
        fun itemShowDesc(): CharSequence
    }

    private class MyAdapter<T : ItemShow>(private val items: List<T>, private val listener: OnClickListener<T>) :
        RecyclerView.Adapter<MyViewHolder>() {

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(parent)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.mTextView.text = items[position].itemShowDesc()
            // The click lambda captures the position given at bind time and reads the item from
            // the list when the row is tapped.
            holder.itemView.setOnClickListener {
                listener.onItemClick(position, items[position])
            }
        }
    }

    class MyViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_bottom_selector, parent, false)
    ) {
        var mTextView: TextView = itemView.findViewById(R.id.tv_bottom_select_content)
    }
}
