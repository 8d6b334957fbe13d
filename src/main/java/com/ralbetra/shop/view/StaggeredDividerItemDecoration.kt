/*
 * Spaces and backs the cards of a two-column staggered grid: getItemOffsets gives each card its
 * gaps, and onDraw paints a light grey band behind each card before the children are drawn. Views
 * tagged with Boolean true are skipped by both steps. The layout params are cast, so the list must
 * use StaggeredGridLayoutManager.
 */
package com.ralbetra.shop.view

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
    private val paint = Paint()

    init {
        paint.color = Color.parseColor("#F5F5F5")
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // This is the column (span index), not the adapter position; any other layout manager
        // makes the cast throw.
        var position = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
        // Conversion to pixels truncates: at density 3, 5 dp is 15 px and 1.25 dp is 3 px, but at
        // density 1.5, 1.25 dp (1.875 px) becomes 1 px.
        var spaceWidthSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, context.getResources().getDisplayMetrics()).toInt()
        var spaceWidthMid = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.25F, context.getResources().getDisplayMetrics()).toInt()
        var spaceHeightSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, context.getResources().getDisplayMetrics()).toInt()

        // Items tagged with true get no offsets
        if (view.getTag() != true) {
            // The left column gets the wide margin on its outer side and the right column mirrors
            // it, so at density 3 the outer edges are 15 px and the gap between the columns is 3 +
            // 3 = 6 px.
            if (position % 2 == 0) {
                outRect.left = spaceWidthSmall
                outRect.right = spaceWidthMid
            } else {
                outRect.left = spaceWidthMid
                outRect.right = spaceWidthSmall
            }
            outRect.top = 0
            outRect.bottom = spaceHeightSmall
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        var padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, context.getResources().getDisplayMetrics())
        val childCount = parent.getChildCount()
        for (i in 0..childCount - 1) {
            val child = parent.getChildAt(i)
            if (child.getTag() != true) {
                // The band spans the full parent width and extends 2 dp below the card; it is
                // drawn in onDraw, so it lies beneath the children.
                c.drawRect(0F, child.getTop().toFloat(), parent.width.toFloat(), child.getTop().toFloat() + child.getHeight().toFloat() + padding, paint)
            }
        }
    }
}
