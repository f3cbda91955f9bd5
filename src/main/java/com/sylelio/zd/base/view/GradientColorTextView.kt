/*
 * A text view that paints its text with a diagonal linear gradient between two colours set in XML,
 * rebuilding the shader whenever layout changes its bounds.
 */
package com.sylelio.zd.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.sylelio.zd.R

/**渐变色文本*/
class GradientColorTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val startColor :Int
    private val endColor:Int
    init {
       context.obtainStyledAttributes(attrs, R.styleable.GradientColorTextView).also {
           // A missing attribute falls back to transparent, which makes that end of the gradient
           // invisible.
           startColor= it.getColor(R.styleable.GradientColorTextView_gct_startColor,Color.TRANSPARENT)
           endColor= it.getColor(R.styleable.GradientColorTextView_gct_endColor,Color.TRANSPARENT)
       }.recycle()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The size is known only after layout, and changed is false when the bounds are unchanged,
        // so no new shader is made on every pass.
        if (changed) {
            // The gradient runs from the top-left corner to the bottom-right, and CLAMP repeats
            // the end colours beyond it.
            paint.shader =
                    LinearGradient(0F, 0F, width.toFloat(), height.toFloat(), startColor, endColor, Shader.TileMode.CLAMP)

        }
    }
}
