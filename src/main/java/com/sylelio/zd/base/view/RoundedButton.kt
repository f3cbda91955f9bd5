/*
 * Gives a button a GradientDrawable background built from XML attributes: fill and border colour
 * state lists, border width, and either one radius or four per-corner radii. With no radius set
 * and the adjust flag on, the drawable derives its radius from its bounds, which gives a pill
 * shape. On API 21 and later the drawable takes the colour state lists directly. Below that it
 * keeps the lists itself and picks new colours in onStateChange. The padding is read before the
 * background is set and written back afterwards.
 */
package com.sylelio.zd.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.sylelio.zd.R

class RoundedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): AppCompatButton(context, attrs, defStyleAttr) {
    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.RoundedButton).run {
            val bgColors = getColorStateList(R.styleable.RoundedButton_rb_backgroundColor)
            val strokeColors = getColorStateList(R.styleable.RoundedButton_rb_borderColor)
            val strokeWidth = getDimensionPixelSize(R.styleable.RoundedButton_rb_borderWidth, 0)

            var radiusAdjustBounds = getBoolean(R.styleable.RoundedButton_rb_isRadiusAdjustBounds, false)
            val radius = getDimensionPixelSize(R.styleable.RoundedButton_rb_radius, 0)
            val topLeftRadius = getDimensionPixelSize(R.styleable.RoundedButton_rb_radiusTopLeft, 0)
            val topRightRadius = getDimensionPixelSize(R.styleable.RoundedButton_rb_radiusTopRight, 0)
            val bottomLeftRadius = getDimensionPixelSize(R.styleable.RoundedButton_rb_radiusBottomLeft, 0)
            val bottomRightRadius = getDimensionPixelSize(R.styleable.RoundedButton_rb_radiusBottomRight, 0)
            recycle()

            val background = RoundButtonDrawable()
            background.setBgData(bgColors)
            background.setStrokeData(strokeWidth, strokeColors)
            // Any non-zero corner selects per-corner mode and turns off bounds adjustment, which
            // would otherwise overwrite the corners.
            if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {
                // GradientDrawable reads x,y pairs clockwise from the top-left: top-left,
                // top-right, bottom-right, bottom-left.
                val radii = FloatArray(8)
                radii[0] = topLeftRadius.toFloat()
                radii[1] = topLeftRadius.toFloat()
                radii[2] = topRightRadius.toFloat()
                radii[3] = topRightRadius.toFloat()
                radii[4] = bottomRightRadius.toFloat()
                radii[5] = bottomRightRadius.toFloat()
                radii[6] = bottomLeftRadius.toFloat()
                radii[7] = bottomLeftRadius.toFloat()
                background.cornerRadii = radii
                radiusAdjustBounds = false
            } else {
                background.cornerRadius = radius.toFloat()
                // An explicit uniform radius also wins over bounds adjustment; with radius 0 the
                // XML flag decides.
                if (radius > 0) {
                    radiusAdjustBounds = false
                }
            }
            background.setIsRadiusAdjustBounds(radiusAdjustBounds)
            // setBackground can replace the view's padding with the drawable's, so the padding
            // read here is restored right after.
            val padding = intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)
            setBackground(background)
            setPadding(padding[0], padding[1], padding[2], padding[3])
        }
    }

    inner class RoundButtonDrawable: GradientDrawable() {
        private var mFillColors: ColorStateList? = null
        private var mStrokeColors: ColorStateList? = null
        private var mStrokeWidth: Int = 0

        /**
         * When true, every bounds change resets the radius to half the shorter side.
         */
        private var mRadiusAdjustBounds = true

        /**
         * Below API 21 the list is kept and the colour for the current state is set as a plain
         * colour; a null list gives colour 0.
         */
        fun setBgData(colors: ColorStateList?) {
            if (hasNativeStateListAPI()) {
                super.setColor(colors)
            } else {
                mFillColors = colors
                val color = mFillColors?.getColorForState(state, 0) ?: 0
                setColor(color)
            }
        }

        fun setStrokeData(width: Int, colors: ColorStateList?) {
            if (hasNativeStateListAPI()) {
                super.setStroke(width, colors)
            } else {
                mStrokeWidth = width
                mStrokeColors = colors
                val color = mStrokeColors?.getColorForState(state, 0) ?: 0
                setStroke(width, color)
            }
        }

        private fun hasNativeStateListAPI() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

        fun setIsRadiusAdjustBounds(isRadiusAdjustBounds: Boolean) {
            this.mRadiusAdjustBounds = isRadiusAdjustBounds
        }

        /**
         * mFillColors and mStrokeColors are set only below API 21, so only there does this pick
         * colours for the new state and request a redraw.
         */
        override fun onStateChange(stateSet: IntArray): Boolean {
            var invalidateSelf = super.onStateChange(stateSet)
            if (mFillColors != null) {
                val color = mFillColors?.getColorForState(stateSet, 0)
                setColor(color!!)
                invalidateSelf = true
            }
            if (mStrokeColors != null) {
                val color = mStrokeColors?.getColorForState(stateSet, 0)
                setStroke(mStrokeWidth, color!!)
                invalidateSelf = true
            }
            return invalidateSelf
        }

        /**
         * Reports itself stateful when either kept list varies with state, so that state changes
         * reach onStateChange.
         */
        override fun isStateful(): Boolean {
            return (mFillColors != null && mFillColors!!.isStateful() || (mStrokeColors != null
                && mStrokeColors!!.isStateful()) || super.isStateful())
        }

        override fun onBoundsChange(r: Rect) {
            super.onBoundsChange(r)
            if (mRadiusAdjustBounds) {
                // Uses integer halving: bounds of 200 by 61 give a radius of 30.
                cornerRadius = (Math.min(r.width(), r.height()) / 2).toFloat()
            }
        }
    }
}
