/*
 * Draws a filled four-sided background behind a text view's text, using either a solid colour or a
 * two-colour linear gradient from XML attributes. The shape is rebuilt on every draw from the
 * current size and four corner offsets, and the superclass then draws the text over it.
 */
package com.sylelio.zd.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.sylelio.zd.R

class TrapeziumTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): AppCompatTextView(context, attrs, defStyleAttr) {
    private val bgPaint = Paint()
    private val bgPath = Path()

    /**
     * Set once in init; a colour of 0 counts as unset.
     */
    private val isGradient: Boolean
    private val horizontal: Boolean
    private val fillColor: Int
    private val startColor: Int
    private val endColor: Int

    /**
     * Pixel offsets from getDimension, used as corner coordinates in onDraw.
     */
    private var topLeft = 0f
    private var topRight = 0f
    private var bottomLeft = 0f
    private var bottomRight = 0f


    init {
        context.obtainStyledAttributes(attrs, R.styleable.TrapeziumTextView).also {
            isGradient = it.getBoolean(R.styleable.TrapeziumTextView_tz_gradient, false)
            horizontal = it.getBoolean(R.styleable.TrapeziumTextView_tz_horizontal, true)
            fillColor = it.getColor(R.styleable.TrapeziumTextView_tz_color, 0)
            startColor = it.getColor(R.styleable.TrapeziumTextView_tz_startColor, 0)
            endColor = it.getColor(R.styleable.TrapeziumTextView_tz_endColor, 0)

            topLeft = it.getDimension(R.styleable.TrapeziumTextView_tz_topLeft, 0f)
            topRight = it.getDimension(R.styleable.TrapeziumTextView_tz_topRight, 0f)
            bottomLeft = it.getDimension(R.styleable.TrapeziumTextView_tz_bottomLeft, 0f)
            bottomRight = it.getDimension(R.styleable.TrapeziumTextView_tz_bottomRight, 0f)

            it.recycle()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        bgPath.reset()
        // The corners are (0, topLeft), (width - topRight, 0), (width - bottomRight, height) and
        // (bottomLeft, height). With width 200, height 60 and only topRight at 20, the shape is
        // (0,0), (180,0), (200,60), (0,60).
        bgPath.moveTo(0f, topLeft)
        bgPath.lineTo(width-topRight, 0f)
        bgPath.lineTo(width-bottomRight, height.toFloat())
        bgPath.lineTo(bottomLeft, height.toFloat())
        bgPath.close()
        bgPaint.style = Paint.Style.FILL
        if (isGradient) {
            // The gradient spans the full width or height and needs both colours non-zero;
            // otherwise no shader is set.
            if (startColor != 0 && endColor != 0) {
                val shader = if (horizontal) LinearGradient(0f, 0f, width.toFloat(), 0f, startColor, endColor, Shader.TileMode.MIRROR)
                else LinearGradient(0f, 0f, 0f, height.toFloat(), startColor, endColor, Shader.TileMode.MIRROR)
                bgPaint.shader = shader
            }
        } else {
            if (fillColor != 0) {
                bgPaint.color = fillColor
            }
        }
        // Without a fill color or a gradient nothing is drawn, so the paint's default black never shows.
        if (bgPaint.shader != null || (!isGradient && fillColor != 0)) canvas?.drawPath(bgPath, bgPaint)
        // Runs after the background is drawn, so the text lands on top.
        super.onDraw(canvas)
    }
}
