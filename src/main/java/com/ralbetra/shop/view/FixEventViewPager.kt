/*
 * A ViewPager that swaps its internal scroller, by reflection, for one with zero duration. On each
 * move it compares the finger's last step: mostly horizontal moves keep the gesture in the pager,
 * and the rest let an enclosing scrolling parent take it.
 */
package com.ralbetra.shop.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

class FixEventViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    /**
     * Holds the position of the previous event of any kind, so the first move is measured from the
     * down point.
     */
    private var lastX = 0f
    private var lastY = 0f

    init {
        try {
            // 通过反射替换 ViewPager 的 mScroller，控制切换动画时长
            val cls = Class.forName("androidx.viewpager.widget.ViewPager")
            val mScroller = cls.getDeclaredField("mScroller")
            val fixedSpeedScroller = FixedSpeedScroller(context, LinearOutSlowInInterpolator())
            fixedSpeedScroller.durationValue = 0
            mScroller.isAccessible = true
            // If reflection fails, the exception is only printed and the stock scroller stays in
            // place.
            mScroller[this] = fixedSpeedScroller
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val curX = ev!!.x
        val curY = ev.y
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                val deltaX = curX - lastX
                val deltaY = curY - lastY
                // A tie, such as 4 by 4, counts as vertical and lets the parent intercept.
                if (abs(deltaX) > abs(deltaY)) {
                    // 左右滑动的手势，事件交由 ViewPager 处理
                    parent?.requestDisallowInterceptTouchEvent(true)
                } else {
                    // 上下滑动的手势，允许父布局拦截事件
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        lastX = curX
        lastY = curY
        return super.dispatchTouchEvent(ev)
    }

}
