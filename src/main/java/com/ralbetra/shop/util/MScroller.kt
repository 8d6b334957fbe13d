/*
 * A Scroller that can finish any scroll at once when setInstant(true) is set, and otherwise eases
 * with a quintic ease-out curve by default.
 */
package com.ralbetra.shop.util

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * instant 为 true 时将滚动时长设为 0，立即完成滚动
 */
class MScroller @JvmOverloads constructor(
    context: Context,
    interpolator: Interpolator = DEFAULT_INTERPOLATOR
) :
    Scroller(context, interpolator) {
    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // The duration is swapped for 0 at start time, so the instant flag affects only scrolls
        // started after it is set.
        super.startScroll(startX, startY, dx, dy, if (instant) 0 else duration)
    }

    private var instant = false
    fun setInstant(instant: Boolean) {
        this.instant = instant
    }

    companion object {
        val DEFAULT_INTERPOLATOR = Interpolator { input ->
            val f = input - 1.0f
            // Eases out: input 0 gives 0, input 1 gives 1, and 0.5 gives (-0.5)^5 + 1 = 0.96875.
            f * f * f * f * f + 1.0f
        }
    }
}
