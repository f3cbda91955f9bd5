/*
 * Sizes a FrameLayout to a width-to-height ratio from XML attributes, 10:10 (square) by default.
 * The init block reads and checks both terms; onMeasure takes whichever side arrives EXACTLY,
 * derives the other, and passes both on as EXACTLY specs.
 */
package com.sylelio.zd.base.ratio

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sylelio.zd.R

/**
 * 按比例大小
 */
class RatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val heightRatio: Int
    private val widthRatio: Int

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var measureWidth = widthMeasureSpec
        var measureHeight = heightMeasureSpec
        // With neither side EXACTLY (e.g. both AT_MOST or UNSPECIFIED) there is no size to scale
        // from, so measuring fails.
        if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            throw IllegalStateException("height or width should be exactly!")
        }
        // Height wins when both are exact: height 300 at 16:9 gives 300*16/9 = 533.33, truncated
        // to width 533.
        if (heightMode == MeasureSpec.EXACTLY) {
            //  达到 heightSize 的limit
            measureWidth = MeasureSpec.makeMeasureSpec(
                (heightSize * widthRatio * 1f / heightRatio).toInt(),
                MeasureSpec.EXACTLY
            )
        } else {
            measureHeight = MeasureSpec.makeMeasureSpec(
                (widthSize * heightRatio * 1f / widthRatio).toInt(),
                MeasureSpec.EXACTLY
            )
        }
        super.onMeasure(measureWidth, measureHeight)
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout)
        heightRatio = typedArray.getInteger(R.styleable.RatioFrameLayout_ratio_height, 10)
        widthRatio = typedArray.getInteger(R.styleable.RatioFrameLayout_ratio_width, 10)
        // A zero term would make onMeasure divide by zero, so construction fails instead.
        if (heightRatio == 0 || widthRatio == 0) {
            throw IllegalStateException("radio should not be 0!")
        }
        typedArray.recycle()
    }
}
