/*
 * A Scroller whose every startScroll runs for mDuration milliseconds, because both overloads pass
 * that value to the parent and ignore any duration a caller such as ViewPager asks for.
 */
package com.ralbetra.shop.view

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

class FixedSpeedScroller : Scroller {
    /**
     * Defaults to 100. getmDuration, setmDuration and durationValue all read or write this one
     * field.
     */
    private var mDuration = 100

    constructor(context: Context) : super(context) {}
    constructor(context: Context, interpolator: Interpolator) : super(context, interpolator) {}
    constructor(context: Context, interpolator: Interpolator, flywheel: Boolean) : super(
        context,
        interpolator,
        flywheel
    ) {
    }

    fun getmDuration(): Int {
        return mDuration
    }

    fun setmDuration(mDuration: Int) {
        this.mDuration = mDuration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        //动画持续时间
        super.startScroll(startX, startY, dx, dy, mDuration)
    }

    /**
     * With durationValue set to 0, as the pager does, a request for 250 ms still runs with 0.
     */
    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        //动画持续时间

        super.startScroll(startX, startY, dx, dy, mDuration)
    }

    var durationValue: Int
        get() = mDuration
        set(durationTime) {
            mDuration = durationTime
        }
}
