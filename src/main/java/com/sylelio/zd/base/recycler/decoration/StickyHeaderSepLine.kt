/*
 * Draws a thin separator below each item whose next item has the same header id, and reserves that
 * height in the item's layout. Both getItemOffsets and onDraw ask showLineBelowItem, so the
 * reserved space and the drawn line always match. The line spans the parent's padded width. The
 * optional left and right margins are filled with the background colour instead of the line
 * colour.
 */
package com.sylelio.zd.base.recycler.decoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Margins inset the line from each side in pixels; verticalHeight is both the line thickness and
 * the bottom offset reserved.
 */
class StickyHeaderSepLine @JvmOverloads constructor(
    private var leftMargin: Int = 0,
    private var rightMargin: Int = 0,
    private var verticalHeight: Int = 1,
) : RecyclerView.ItemDecoration() {

    private val paint = Paint()
    private var color = Color.parseColor("#E7E7E7")
    private var bgColor = Color.WHITE

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        drawVertical(c, parent)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        if (showLineBelowItem(parent, parent.getChildAdapterPosition(view))) {
            // Only the bottom is offset; items without a line keep a zero rect.
            outRect.set(0, 0, 0, verticalHeight)
        }
    }

    private fun drawVertical(c: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (showLineBelowItem(parent, parent.getChildAdapterPosition(child))) {
                val params = child.layoutParams as RecyclerView.LayoutParams

                var left1: Int
                // Starting past the bottom margin places the line exactly inside the offset that
                // getItemOffsets reserved.
                val top: Int = child.bottom + params.bottomMargin
                //得到Divider的高度
                val bottom =
                    top + verticalHeight // 方式：通过item的margin与divider的高度来设置Rect的bottom值
                if (leftMargin != 0) {
                    paint.color = bgColor
                    left1 = left // 方式：通过item的margin来设置Rect的left, right值
                    val rect = Rect(left1, top, left1 + leftMargin, bottom)
                    c.drawRect(rect, paint)
                }
                //绘制divider
                paint.color = color
                left1 = left + leftMargin // 方式：通过item的margin来设置Rect的left, right值
                // With width 1080, no padding and rightMargin 32, the line ends at 1048 and
                // 1048–1080 is filled with the background colour.
                val right1 = if (rightMargin == 0) right else right - rightMargin
                val rect = Rect(left1, top, right1, bottom)
                c.drawRect(rect, paint)
                if (rightMargin != 0) {
                    paint.color = bgColor
                    val rect1 = Rect(right - rightMargin, top, right, bottom)
                    c.drawRect(rect1, paint)
                }
            }
        }
    }

    /**
     * Determine whether a dividing line needs to be drawn below the current [position].
     * No dividing line is drawn below the last item or where the next item has another header.
     *
     * @param parent RecyclerView.
     * @param position Current Item position.
     * @return If true is returned, a dividing line will be drawn below the current position.
     */
    private fun showLineBelowItem(parent: RecyclerView, position: Int): Boolean {
        val adapter = parent.adapter
        // This excludes the last item and any negative position from getChildAdapterPosition; with
        // itemCount 5, position 4 gets no line.
        if (adapter != null && position >= 0 && position < adapter.itemCount - 1) {
            if (adapter is IStickyHeaderAdapter<*>) {
                val nextHId = adapter.getHeaderId(position + 1)
                val curHId = adapter.getHeaderId(position)
                // Header ids 3 and 3 give a line, while ids 3 and 4 give none because the next
                // item starts a new group.
                return nextHId == curHId
            }
        }
        return false
    }
}
