/*
 * Holds one bar button's text, optional icon and click listener.
 */
package com.sylelio.zd.base.view

import android.graphics.drawable.Drawable
import android.view.View

data class BarButton(val text: CharSequence?, val icon: Drawable?, val click: View.OnClickListener)
