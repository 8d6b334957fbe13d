/*
 * Turns AppBarLayout offset callbacks into three states. Expanded and collapsed are reported only
 * on entry, and the intermediate state on every offset. Subclasses react in onStateChanged, and
 * currentState keeps the last state.
 */
package com.ralbetra.shop.ui.classify

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Des:监听appBarLayout的状态
 *
 */
abstract class AppBarLayoutStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    //当前的状态
    var currentState = STATE_EXPANDED

    /**
     * Example with totalScrollRange 300: offset 0 gives STATE_EXPANDED once, offset -300 gives
     * STATE_COLLAPSED once, and offsets such as -120 or -121 each report STATE_IDLE. A non-zero
     * offset with a null appBarLayout throws.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (verticalOffset == 0) {
            //完全展开
            if (currentState != STATE_EXPANDED) {
                onStateChanged(appBarLayout, STATE_EXPANDED, verticalOffset)
            }
            currentState = STATE_EXPANDED
        } else if (abs(verticalOffset) >= appBarLayout!!.totalScrollRange) {
            //完全折叠
            if (currentState != STATE_COLLAPSED) {
                onStateChanged(appBarLayout, STATE_COLLAPSED, verticalOffset)
            }
            currentState = STATE_COLLAPSED
        } else {
            //中间状态
            onStateChanged(appBarLayout, STATE_IDLE, verticalOffset)
            currentState = STATE_IDLE
        }
    }

    /**
     * @param appBarLayout layout
     * @param state 回调的状态(包括展开时的,折叠时的,中间状态时的)
     * @param verticalOffset 垂直方向的偏移量:取值范围[-totalScrollRange，0] //-totalScrollRange表示view完全不可见
    (通过verticalOffset来做渐变处理等等)
     */
    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: Int, verticalOffset: Int)

    companion object {
        //完全展开状态
        val STATE_EXPANDED = 0
        //折叠状态
        val STATE_COLLAPSED = 1
        //中间状态
        val STATE_IDLE = 2
    }
}
