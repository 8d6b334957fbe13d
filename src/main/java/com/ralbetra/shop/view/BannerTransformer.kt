/*
 * Scales each ViewPager page by its distance from the pager's centre, so pages away from the
 * centre appear smaller.
 */
package com.ralbetra.shop.view

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * 根据页面距ViewPager中心的偏移缩放页面
 */
class BannerTransformer : ViewPager.PageTransformer {
    companion object{
        private val minScale = 0.8f
        private val offsetFactor = 0.05f
    }

    private var viewPager: ViewPager? = null

    override fun transformPage(view: View, position: Float) {
            if (viewPager == null) {
                this.viewPager = view.parent as ViewPager
            }

            // Vertical scale falls linearly from 1 at position 0 to minScale at position plus or
            // minus 1. For example, position -0.5 gives 0.9.
            val scaleY = if (position < 0) 1 + (1f - minScale) * position else 1 + (minScale - 1) * position

            val pageScroll = view.left - this.viewPager!!.scrollX + view.measuredWidth / 2
            val viewPaperScroll = this.viewPager!!.measuredWidth / 2
            val offset = pageScroll - viewPaperScroll
            // Horizontal scale example: with a 1000 px pager and a page centre 500 px off-centre,
            // 500 × 0.05 = 25, so scaleX = 1 - 25/1000 = 0.975.
            val offsetScale = offset * offsetFactor
            val scale = 1 - Math.abs(offsetScale / this.viewPager!!.measuredWidth)
            if (scale > 0f) {
                view.scaleX = scale
                view.scaleY = scaleY
                // Keeps each page's top edge fixed while scaleY shrinks it.
                view.pivotY = 0f
            }
    }
}
