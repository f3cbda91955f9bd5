package com.sylelio.zd.main.home

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.sylelio.zd.R
import com.sylelio.zd.main.source.data.SourceInfo
import com.sylelio.zd.net.image.GlideApp
import com.sylelio.zd.web.WebUtils

/**
 * Shows one SourceInfo as a centred popup with its name, monthly price text and header image. The
 * jump button closes the dialog and opens the item's jumpUrl through WebUtils. The close button
 * only closes the dialog.
 */
class BannerDialog(context: Context, private val source: SourceInfo) :
    Dialog(context, R.style.DialogBanner) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_banner)
        window?.run {
            setGravity(Gravity.CENTER)
            // The window's attributes object is edited in place so the dialog wraps its content
            // instead of taking the theme's size.
            val p = attributes
            p.width = WindowManager.LayoutParams.WRAP_CONTENT
            p.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        // Null fields become empty strings so that "null" is never shown; for example, brand "A"
        // with a null series gives "A".
        findViewById<TextView>(R.id.tv_name).text = "${source.brand ?: ""}${source.series ?: ""}"
        findViewById<TextView>(R.id.tv_price).text =
            "${source.payPerMonthTitle ?: ""} ${source.payPerMonthDesc ?: ""}"
        GlideApp.with(context).load(source.spuImgHead).into(findViewById<ImageView>(R.id.iv_car))

        findViewById<TextView>(R.id.btn_jump).setOnClickListener {
            // The dialog is closed before leaving for the web page, so it is not still open on
            // return.
            dismiss()
            WebUtils.turnToWeb(context, source.jumpUrl)
        }

        findViewById<ImageView>(R.id.btn_close).setOnClickListener { dismiss() }
    }
}
