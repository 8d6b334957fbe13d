/*
 * Adds spacing between the items of a staggered grid and paints a light grey band behind each
 * item. getItemOffsets gives even span indexes a left inset and odd ones a right inset, plus a
 * bottom gap under every item. onDraw fills a full-width rect from each child's top to 2dp below
 * its bottom, so the band shows through the gaps. Views whose tag is true get neither the spacing
 * nor the band.
 */
package com.ralbetra.park.business.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class StaggeredDividerItemDecoration(private var context: Context) : RecyclerView.ItemDecoration() {
    private val dividerPaint: Paint = Paint()
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // The cast throws a ClassCastException unless the RecyclerView uses a
        // StaggeredGridLayoutManager.
        val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        val spanIndex = layoutParams.spanIndex
        // The dp sizes become pixels and toInt truncates them: at density 1.5, 4dp gives 6px and
        // 2.5dp gives 3.75, which becomes 3px.
        val horizontalSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics).toInt()
        val verticalSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, context.resources.displayMetrics).toInt()
        // Views tagged with true get no spacing
        if (view.tag != true) {
            // In two columns, column 0 gets its inset on the left and column 1 on the right; with
            // more spans the sides simply alternate.
            if (spanIndex % 2 == 0) {
                outRect.left = horizontalSpace
                outRect.right = 0
            } else {
                outRect.left = 0
                outRect.right = horizontalSpace
            }
            outRect.top = 0
            outRect.bottom = verticalSpace
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val dividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics)
        val childCount = parent.childCount
        for (index in 0 until childCount) {
            val view = parent.getChildAt(index)
            if (view.tag != true) {
                // The rect spans the whole parent width, not just the item's column, and onDraw
                // paints before the item views, so only the gaps show it.
                c.drawRect(0f, view.top.toFloat(), parent.width.toFloat(), view.bottom + dividerHeight, dividerPaint)
            }
        }
    }

    init {
        // The colour is set once here and reused for every draw.
        dividerPaint.color = Color.parseColor("#F5F5F5")
    }
}
