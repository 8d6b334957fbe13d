/*
 * Lays out children left to right in rows, starting a new row when the next child, with its
 * margins, would pass the limit. onMeasure measures every child, then computeLayout walks them in
 * order and places each one. It stores each child's Rect in the child's tag and returns the packed
 * width and height in a map. onLayout only copies those stored Rects into child.layout, so it
 * relies on onMeasure having run over the same children, and any tag a caller set on a child is
 * overwritten.
 */
package com.ralbetra.park.publicview.wedget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * 自定义流式布局
 */
class FlowLayout : ViewGroup {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    /**
     * 负责设置子控件的测量模式和大小  根据所有子控件设置自己
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 设置所有的child view的测量模式和大小
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        var sizeWidth = MeasureSpec.getSize(widthMeasureSpec)

        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)

        var sizeHeight = MeasureSpec.getSize(heightMeasureSpec)

        // The limit is the right edge children may reach in this layout's own coordinates, since
        // rows start at paddingLeft.
        val map = computeLayout(sizeWidth - paddingRight)

        // EXACTLY keeps the given size. AT_MOST uses the packed content size without clamping it
        // to the limit. An UNSPECIFIED width yields 0; an UNSPECIFIED height (a scroll view) is
        // the packed height too.
        if (modeWidth != MeasureSpec.EXACTLY) {
            if (modeWidth == MeasureSpec.AT_MOST) {
                // computeLayout always writes both keys, so the !! here and below cannot fail.
                sizeWidth = map.get("allChildWidth")!!
            } else {
                sizeWidth = 0
            }
        }
        if (modeHeight != MeasureSpec.EXACTLY) {
            sizeHeight = map.get("allChildHeight")!!
        }
        // 保存自己的大小
        // 系统在测量往往是测一遍 但是写有多个子孩子的viewviewgroup 能就根据自己的需求多测几遍
        setMeasuredDimension(sizeWidth, sizeHeight)
    }

    /*
    * 布局所有的孩子
    * left top right bottom
    * */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = childCount
        // The stored Rects are relative to this layout, which is what child.layout expects, so l,
        // t, r and b go unused.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // 此孩子存储的矩形信息
            val childRect=child.tag as Rect
            // 孩子的形状
            child.layout(
                childRect.left,
                childRect.top,
                childRect.right,
                childRect.bottom
            )

        }
    }

    /**
     * XML children get MarginLayoutParams, so their layout_margin attributes are read.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    /*
    * 需要计算出整个流式布局的宽和高
    * 依据总的宽来计算 一个孩子布局的位置
    * */
    private fun computeLayout(maxWidth: Int): Map<String, Int> {
        var left = paddingLeft
        var top = paddingTop
        val map: MutableMap<String, Int> = HashMap()
        var flag = true
        var childViewMaxHeight = 0
        val childCount = childCount
        for (i in 0 until childCount) { // 布局一个孩子
            val child = getChildAt(i)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            val lp = child.layoutParams
            // Children need MarginLayoutParams: generateLayoutParams gives them to XML children and
            // generateDefaultLayoutParams to children added without params.
            val marginLayoutParams = lp as MarginLayoutParams
            // 一个kuang  child内容的宽 +左右两边的外间距
            val childTotalWidth = childWidth + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin
            val childTotalHeight = childHeight + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin
            // 累过程  比较大小是否为childeheight
            childViewMaxHeight = Math.max(childViewMaxHeight, childTotalHeight)
            //left和childTotalWidth的累加 与maxwidth相对比
            if (left + childTotalWidth > maxWidth) {
                // 增加一行
                left = paddingLeft
                // Example: maxWidth 300, paddingLeft 10 and three children 120 wide each. The
                // first two end at 130 and 250, and the third would end at 370, so it opens a new
                // row at 10 and ends at 130.
                top = top + childViewMaxHeight
                // Records that more than one row exists, which changes the reported width.
                flag = false
                // The new row's height starts from the child that opened it.
                childViewMaxHeight = childTotalHeight
            }
            left = left + childTotalWidth

            // The Rect leaves out the margins: left and right are inset by the horizontal margins,
            // top by the top margin, and bottom is top plus the measured height.
            val childRect = Rect()
            // 孩子的位置定的过程
            childRect.left = left - childTotalWidth +  marginLayoutParams.leftMargin
            childRect.top = top + marginLayoutParams.topMargin
            childRect.right = left  - marginLayoutParams.rightMargin
            childRect.bottom = top + childHeight + marginLayoutParams.topMargin
            // 把孩子的位置放入到tag中
            child.tag = childRect
        }
        // 唯一的一行
        if (flag) {
            // With one row the width is paddingLeft plus the summed child widths with margins,
            // e.g. 10 + 120 + 120 = 250.
            map["allChildWidth"] = left
        } else {
            // 多行时取最大可用宽度
            map["allChildWidth"] = maxWidth
        }
        // The height is the top of the last row plus that row's tallest child and the bottom
        // padding.
        map["allChildHeight"] = top + childViewMaxHeight + paddingBottom
        return map
    }
}
