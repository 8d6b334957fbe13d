package com.ralbetra.shop.util

import android.view.View

import androidx.viewpager.widget.ViewPager

/**
 * viewPager无限循环时页面切换效果
 */
class LoopTransformer : ViewPager.PageTransformer {
    companion object {
        private val baseScale = 0.9f
    }

    /**
     * Position is clamped to [-1, 1] and scale is 0.9 + 0.1 × (1 − |p|), so the centred page shows
     * at 1.0, a page half off at 0.95, and neighbours and beyond at 0.9.
     */
    override fun transformPage(view: View, position: Float) {
        var p = position
        if (p < -1) { // [-Infinity,-1)
            p = -1f
        } else if (p > 1) { // (1,+Infinity]
            p = 1f
        }
        val tempScale = if (p < 0) 1 + p else 1 - p
        val slope = 0.1f
        val sScale = baseScale + tempScale * slope
        view.scaleX = sScale
        view.scaleY = sScale
    }

}
