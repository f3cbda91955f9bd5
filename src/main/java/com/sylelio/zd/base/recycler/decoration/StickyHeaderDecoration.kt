package com.sylelio.zd.base.recycler.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a header above the first row of each group of IStickyHeaderAdapter and keeps the header
 * of the group at the top pinned there, until the next group's header pushes it up. Rows whose
 * header id is NO_HEADER_ID get no header.
 */
class StickyHeaderDecoration(adapter: IStickyHeaderAdapter<*>) : RecyclerView.ItemDecoration() {

    companion object {
        const val NO_HEADER_ID = -1L
    }

    @Suppress("UNCHECKED_CAST")
    private val adapter = adapter as IStickyHeaderAdapter<RecyclerView.ViewHolder>

    // Rows of one group share a header id, so one bound holder serves the whole group.
    private val headerCache = HashMap<Long, RecyclerView.ViewHolder>()

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val position = parent.getChildAdapterPosition(view)
        val top = if (position != RecyclerView.NO_POSITION && hasHeader(position) && isFirstOfGroup(position)) {
            getHeader(parent, position).height
        } else 0
        outRect.set(0, top, 0, 0)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || !hasHeader(position)) continue
            // Below the top row only group starts get a header; the top row's group is pinned.
            if (i != 0 && !isFirstOfGroup(position)) continue
            val header = getHeader(parent, position)
            var top = child.y - header.height
            if (i == 0) {
                top = maxOf(0f, top)
                val next = nextGroupChild(parent, adapter.getHeaderId(position))
                if (next != null) {
                    val nextPosition = parent.getChildAdapterPosition(next)
                    val nextHeight = if (hasHeader(nextPosition)) getHeader(parent, nextPosition).height else 0
                    top = minOf(top, next.y - nextHeight - header.height)
                }
            }
            c.save()
            c.translate(parent.paddingLeft.toFloat(), top)
            header.draw(c)
            c.restore()
        }
    }

    private fun hasHeader(position: Int) = adapter.getHeaderId(position) != NO_HEADER_ID

    private fun isFirstOfGroup(position: Int) =
        position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position)

    /**
     * The first visible row below the top one that belongs to another group than headerId.
     */
    private fun nextGroupChild(parent: RecyclerView, headerId: Long): View? {
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION && adapter.getHeaderId(position) != headerId) {
                return child
            }
        }
        return null
    }

    /**
     * The header view for position's group, created and bound once, and laid out again whenever
     * the RecyclerView's width changes.
     */
    private fun getHeader(parent: RecyclerView, position: Int): View {
        val holder = headerCache.getOrPut(adapter.getHeaderId(position)) {
            adapter.onCreateHeaderViewHolder(parent).also { adapter.onBindHeaderViewHolder(it, position) }
        }
        val header = holder.itemView
        // The layout manager knows the width already while the RecyclerView measures its rows.
        val width = (parent.layoutManager?.width ?: parent.width) - parent.paddingLeft - parent.paddingRight
        if (header.width != width || header.isLayoutRequested) {
            val params = header.layoutParams
            header.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED),
                    0, params?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        }
        return header
    }
}
