package com.ralbetra.park.publicview.wedget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller
import kotlin.math.abs

/**
 * 左滑菜单：第一个子 View 是内容，其后的子 View 是左滑露出的菜单
 */
class SwipeMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val scroller = Scroller(context)
    private var ios = true
    private var swipeEnable = true
    private var menuWidth = 0
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false

    companion object {
        // The menu left open, closed by the next touch on another row while ios is on.
        private var openedMenu: SwipeMenuLayout? = null
    }

    /**
     * With ios on, only one menu stays open: touching another row closes it.
     */
    fun setIos(ios: Boolean): SwipeMenuLayout {
        this.ios = ios
        return this
    }

    fun setSwipeEnable(swipeEnable: Boolean): SwipeMenuLayout {
        this.swipeEnable = swipeEnable
        return this
    }

    /**
     * Closes at once, without animation (for recycled rows).
     */
    fun closeMenu() {
        scroller.abortAnimation()
        scrollTo(0, 0)
        if (openedMenu === this) {
            openedMenu = null
        }
    }

    /**
     * The content takes the given size. Menu children get their own width and the content's
     * height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val content = getChildAt(0)
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        val contentHeight = content.measuredHeight
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            val widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, child.layoutParams.width)
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY))
        }
        setMeasuredDimension(
            resolveSize(content.measuredWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(contentHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    /**
     * Children are laid in a row, so the menu starts at the right edge of the content.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = paddingLeft
        menuWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            child.layout(left, paddingTop, left + child.measuredWidth, paddingTop + child.measuredHeight)
            left += child.measuredWidth
            if (i > 0) {
                menuWidth += child.measuredWidth
            }
        }
    }

    /**
     * Takes over a horizontal drag, and a tap on the content while the menu is open (to close
     * it).
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                dragging = false
                val opened = openedMenu
                if (ios && opened != null && opened !== this) {
                    opened.smoothScrollTo(0)
                }
                return scrollX > 0 && ev.x < width - scrollX
            }
            MotionEvent.ACTION_MOVE -> {
                if (swipeEnable && abs(ev.x - downX) > touchSlop && abs(ev.x - downX) > abs(ev.y - downY)) {
                    startDrag()
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && swipeEnable && abs(event.x - downX) > touchSlop) {
                    startDrag()
                }
                if (dragging) {
                    scrollTo((scrollX + lastX - event.x).toInt().coerceIn(0, menuWidth), 0)
                    lastX = event.x
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A tap (no drag) closes the menu. A drag snaps to whichever side is nearer.
                smoothScrollTo(if (dragging && scrollX > menuWidth / 2) menuWidth else 0)
                dragging = false
            }
        }
        return true
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            postInvalidateOnAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        if (openedMenu === this) {
            openedMenu = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * lastX stays at the down point, so the content then follows the finger exactly.
     */
    private fun startDrag() {
        dragging = true
        parent?.requestDisallowInterceptTouchEvent(true)
    }

    private fun smoothScrollTo(x: Int) {
        scroller.abortAnimation()
        scroller.startScroll(scrollX, 0, x - scrollX, 0, 200)
        if (x > 0) {
            openedMenu = this
        } else if (openedMenu === this) {
            openedMenu = null
        }
        postInvalidateOnAnimation()
    }
}
