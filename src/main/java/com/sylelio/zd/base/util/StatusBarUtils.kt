package com.sylelio.zd.base.util

import android.app.Activity
import android.view.WindowManager

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat

/**
 * A light colour also switches the status bar icons to dark, so they stay visible.
 */
fun setStatusBarColor(activity: Activity, @ColorInt color: Int) {
    val window = activity.window
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = color
    WindowCompat.getInsetsController(window, window.decorView)?.isAppearanceLightStatusBars =
            ColorUtils.calculateLuminance(color) > 0.5
}
