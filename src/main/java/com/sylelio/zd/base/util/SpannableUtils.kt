package com.sylelio.zd.base.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

import androidx.annotation.ColorInt

object SpannableUtils {

    fun getBuilder(text: CharSequence): Builder = Builder(text)

    /**
     * Each setX styles only the piece last appended, or the initial text before any append.
     */
    class Builder(text: CharSequence) {
        private val builder = SpannableStringBuilder(text)
        private var start = 0

        /**
         * A null text appends nothing.
         */
        fun append(text: CharSequence?): Builder {
            start = builder.length
            builder.append(text ?: "")
            return this
        }

        fun setForegroundColor(@ColorInt color: Int): Builder = setSpan(ForegroundColorSpan(color))

        fun setClickSpan(clickSpan: ClickableSpan): Builder = setSpan(clickSpan)

        /**
         * Text size relative to the view's, e.g. 0.8f for 80%.
         */
        fun setProportion(proportion: Float): Builder = setSpan(RelativeSizeSpan(proportion))

        fun create(): SpannableStringBuilder = builder

        private fun setSpan(span: Any): Builder {
            // An empty piece is skipped: exclusive spans may not have zero length.
            if (start < builder.length) {
                builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return this
        }
    }
}
