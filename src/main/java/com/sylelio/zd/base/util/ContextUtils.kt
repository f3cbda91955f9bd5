/*
 * Context and Activity extensions for small UI jobs: a styled, centered toast, dp-to-pixel
 * conversion, opening the dialer or this app's settings screen, and showing or hiding the soft
 * keyboard. The two intent helpers ask the package manager whether some activity can handle the
 * intent, and show a short stock toast when none can.
 */
package com.sylelio.zd.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.sylelio.zd.R

fun Context.toast(msg: String) {
    val toast = Toast(this)
    toast.duration = Toast.LENGTH_SHORT
    toast.setGravity(Gravity.CENTER, 0, 0)
    val view = TextView(this)
    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
    view.setTextColor(Color.parseColor("#FFFFFFFF"))
    view.setBackgroundResource(R.drawable.bg_toast)
    // dpToPx truncates the result, so at a density of 2.625 the 30 dp side padding becomes 78 px
    // and the 12 dp vertical padding becomes 31 px.
    view.setPadding(dpToPx(30f), dpToPx(12f), dpToPx(30f), dpToPx(12f))
    view.text = msg
    toast.view = view
    toast.show()
}

fun Context.toast(msg: Int) = toast(getString(msg))

/**
 * toInt() truncates rather than rounds; for example, 13 dp at density 1.5 gives 19.5 and then 19.
 */
fun Context.dpToPx(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

fun Context.call(phone: String) {
    // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
    // NEW_TASK lets this start from a non-Activity context, such as the application context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (packageManager?.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
        startActivity(intent)
    } else {
        Toast.makeText(this, R.string.system_call_not_support, Toast.LENGTH_SHORT).show()
    }
}


fun Context.toSetting() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.data = Uri.parse("package:${packageName}")
    if (packageManager?.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
        startActivity(intent)
    } else {
        Toast.makeText(this, R.string.system_application_setting, Toast.LENGTH_SHORT).show()
    }
}

fun Context.showKeyboard(editText: EditText?) {
    editText?.let {
        it.requestFocus()
        it.setSelection(it.length())
        // Focus and cursor are set right away, and the keyboard is requested 300 ms later on the
        // view's handler rather than in the same pass.
        it.postDelayed({
            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(it, InputMethodManager.SHOW_FORCED)
        }, 300)
    }
}

fun Context.hideKeyboard(editText: EditText?) {
    editText?.let {
        val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(it.windowToken, 0)
    }
}

fun Activity.hideKeyboard() {
    val focusView = currentFocus
    // Does nothing when nothing has focus or when the focused view is not an EditText.
    if (focusView is EditText) {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(focusView.windowToken, 0)
    }
}
