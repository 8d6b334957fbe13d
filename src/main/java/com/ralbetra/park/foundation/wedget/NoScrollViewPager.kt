/*
 * A ViewPager that ignores touch. Because swipeEnabled is fixed to false, both touch hooks return
 * false. Swipes never turn pages, and pages can still change from code through setCurrentItem.
 */
package com.ralbetra.park.foundation.wedget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    private val swipeEnabled = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (swipeEnabled) {
            super.onTouchEvent(event)
        } else {
            false
        }

    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (swipeEnabled) {
            // Returning false here leaves gestures to the child views instead of the pager.
            super.onInterceptTouchEvent(event)
        } else {
            false
        }
    }

}
