/*
 * Draws a vertical column of index labels beside a RecyclerView and keeps it in step with the list
 * in both directions. Labels come from a SparseArray whose keys are adapter positions. Scrolling
 * maps the first visible position to the last label at or before it, and touching a row scrolls
 * the list to that label's key. onMeasure, onDraw and onTouchEvent all use the same row pitch,
 * text size times DIS, so the drawn rows match the touch areas.
 */
package com.sylelio.zd.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import androidx.core.util.putAll
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.R
import com.sylelio.zd.base.util.dpToPx

class IndexView @JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Row pitch factor: a 30px text size gives 48px rows and a wrapped width of 48px plus
         * padding.
         */
        private var DIS: Float = 1.6F
    }

    private var isTouched = false
    private var mRecyclerView: RecyclerView? = null
    // SparseArray keeps the keys (adapter positions) in ascending order, and row i on screen is
    // entry i.
    private var mIndex = SparseArray<String>()
    // Holds an index into mIndex, not an adapter position; -1 means no row has been chosen yet.
    private var mSelectPosition = -1
    private val mPaint = Paint()
    private val mTextBounds = Rect()
    // Acts only with a LinearLayoutManager; other layout managers leave the highlight unchanged.
    private var mRecyclerScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val firstPosition = layoutManager.findFirstVisibleItemPosition()
                selectPos(firstPosition)
            }
        }
    }
    private var mIndexTextSize: Int = 0
    private var mIndexTextColor: Int = 0
    private var mIndexSelectTextColor: Int = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.IndexView).run {
            mIndexTextSize = getDimensionPixelSize(
                R.styleable.IndexView_index_textSize, context.dpToPx(
                    10.0F
                )
            )
            mIndexTextColor = getColor(
                R.styleable.IndexView_index_textColor,
                Color.parseColor("#373737")
            )
            mIndexSelectTextColor = getColor(
                R.styleable.IndexView_index_selectTextColor,
                Color.parseColor("#FF8903")
            )
            recycle()
        }
        mPaint.apply {
            isAntiAlias = true
            textSize = mIndexTextSize.toFloat()
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
        }
    }

    // Replaces all entries with the given ones but leaves mSelectPosition as it was until the next
    // scroll or touch.
    fun setIndexData(data: SparseArray<String>) {
        mIndex.clear()
        mIndex.putAll(data)
        // The wrapped height depends on the row count.
        requestLayout()
        invalidate()
    }

    // Keeps the last entry whose key is at or below pos and stops at the first larger key. With
    // keys 0, 5 and 12, pos 7 gives index 1. If pos is below every key, or there are no entries,
    // the result is 0.
    private fun selectPos(pos: Int) {
        var selectPosition = 0
        for (i in 0 until mIndex.size()) {
            if (mIndex.keyAt(i) <= pos) {
                selectPosition = i
            } else {
                break
            }
        }
        if (mSelectPosition != selectPosition) {
            mSelectPosition = selectPosition
            invalidate()
        }
    }

    private fun onIndexTouch(pos: Int, text: String) {
        mRecyclerView?.scrollToPosition(pos)
    }

    // Detaches the listener from a previous RecyclerView so the old list stops driving the
    // highlight.
    fun attachToRecyclerView(recycler: RecyclerView) {
        if (mRecyclerView != recycler) {
            mRecyclerView?.removeOnScrollListener(mRecyclerScrollListener)
        }
        mRecyclerView = recycler
        mRecyclerView?.addOnScrollListener(mRecyclerScrollListener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val width = if (widthMode != MeasureSpec.EXACTLY)
            (paddingLeft + paddingRight + mIndexTextSize * DIS).toInt()
        else
            widthSize

        // With 5 entries at a 30px text size, the wrapped height is 240px plus padding.
        val height = if (heightMode != MeasureSpec.EXACTLY)
            (paddingTop + paddingBottom + mIndexTextSize * mIndex.size() * DIS).toInt()
        else
            heightSize
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        alpha = if (isTouched) 1.0F else 0.6F
        var y: Float
        for (index in 0 until mIndex.size()) {
            // y is the row's top; drawText adds the text height to reach the baseline, and the
            // CENTER alignment centres each label on the view width.
            y = paddingTop + mIndexTextSize * DIS * index
            if (mSelectPosition == index) {
                mPaint.color = mIndexSelectTextColor
                drawText(canvas, mIndex.valueAt(index), y)
            } else {
                mPaint.color = mIndexTextColor
                drawText(canvas, mIndex.valueAt(index), y)
            }
        }
    }

    private fun drawText(canvas: Canvas, s: String, y: Float) {
        mPaint.getTextBounds(s, 0, s.length, mTextBounds)
        canvas.drawText(s, this.width.toFloat() / 2, y + mTextBounds.height(), mPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        // Uses the same pitch as onDraw: with 48px rows, a touch 100px below paddingTop maps to
        // row 2.
        val touchPos: Int = ((event.y - paddingTop) / (mIndexTextSize * DIS)).toInt()
        val size = mIndex.size()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isTouched = true
                // Acts only when the finger enters a different valid row, so repeated events on
                // one row don't rescroll the list.
                if (touchPos in 0 until size && touchPos != mSelectPosition) {
                    mSelectPosition = touchPos
                    invalidate()
                    onIndexTouch(mIndex.keyAt(mSelectPosition), mIndex.valueAt(mSelectPosition))
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchPos in 0 until size && touchPos != mSelectPosition) {
                    mSelectPosition = touchPos
                    invalidate()
                    onIndexTouch(mIndex.keyAt(mSelectPosition), mIndex.valueAt(mSelectPosition))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isTouched = false
                invalidate()
            }
        }
        // Returning true claims the gesture, so MOVE and UP events keep arriving here.
        return true
    }
}
