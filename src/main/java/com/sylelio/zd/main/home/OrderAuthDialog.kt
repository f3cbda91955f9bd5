/*
 * Shows a centred dialog sized to its content, whose title, body and button text come from the
 * caller. The button dismisses the dialog and opens submitUrl through WebUtils, while the close
 * icon only dismisses it.
 */
package com.sylelio.zd.main.home

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.sylelio.zd.R
import com.sylelio.zd.web.WebUtils

class OrderAuthDialog(context: Context,
                      private val title: String?,
                      private val content: String?,
                      private val btn: String?,
                      private val submitUrl: String?)
    : Dialog(context, R.style.DialogBanner) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_order_auth)

        // Runs after setContentView, so the window is centred and wraps the inflated layout rather
        // than filling the width.
        window?.run {
            setGravity(Gravity.CENTER)
            attributes.apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }

        findViewById<TextView>(R.id.tv_title).text=title
        findViewById<TextView>(R.id.tv_content).text=content
        findViewById<TextView>(R.id.btn_submit).text=btn
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            // Dismisses first, so the dialog is gone before the web page is opened.
            dismiss()
            WebUtils.turnToWeb(context,submitUrl)
        }
        findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        
    }
}
