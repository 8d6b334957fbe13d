/*
 * Stand-in for the BGASwipeBackLayout library (not served): swipe-back is switched off in this app, so the
 * helper only keeps the settings it is given and leaves the page on back. Members carry the names its callers use.
 */
package cn.bingoogolapple.swipebacklayout

import android.app.Activity
import android.app.Application
import android.view.View

class BGASwipeBackHelper(private val activity: Activity, delegate: Delegate) {

    interface Delegate {
        fun isSupportSwipeBack(): Boolean
        fun onSwipeBackLayoutSlide(slideOffset: Float)
        fun onSwipeBackLayoutCancel()
        fun onSwipeBackLayoutExecuted()
    }

    /** swipe back on or off */
    fun setSwipeBackEnable(enable: Boolean): BGASwipeBackHelper = this

    /** only from the left edge */
    fun b(onlyTrackingLeftEdge: Boolean): BGASwipeBackHelper = this

    /** WeChat style */
    fun c(weChatStyle: Boolean): BGASwipeBackHelper = this

    /** shadow drawable */
    fun a(shadowResId: Int): BGASwipeBackHelper = this

    /** show the shadow */
    fun d(needShowShadow: Boolean): BGASwipeBackHelper = this

    /** fade the shadow */
    fun e(shadowAlphaGradient: Boolean): BGASwipeBackHelper = this

    /** threshold */
    fun a(threshold: Float): BGASwipeBackHelper = this

    /** navigation bar overlap */
    fun f(navigationBarOverlap: Boolean): BGASwipeBackHelper = this

    /** is a swipe under way: never, swipe-back being off */
    fun a(): Boolean = false

    /** leaves the page after a swipe */
    fun f() = activity.finish()

    /** leaves the page on back */
    fun e() = activity.finish()

    companion object {
        /** init */
        @JvmStatic
        fun a(application: Application, problemViewClasses: List<Class<out View>>?) {
        }
    }
}
