/*
 * Resizes the activity's content child so its height follows the part of the window that the soft
 * keyboard leaves visible. assistActivity constructs an instance, which reads the status bar
 * height and the initial content heights and then registers a global layout listener. On each
 * layout pass the listener measures the visible display frame. When that height differs from the
 * previous pass, it sets the child's layout-params height and requests a new layout. Multi-window
 * mode and full-screen mode take separate branches.
 */
package com.ralbetra.park.foundation.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class AndroidBug5497Workaround private constructor(private val activity: Activity) {

    private val statusBarHeightResName = "status_bar_height"
    private val navigationBarHeightResName = "navigation_bar_height"
    private val navigationBarWidthResName = "navigation_bar_width"

    /**
     * The content frame must already hold its view when this runs, so setContentView has to come
     * before assistActivity.
     */
    private val childOfContent: View =
        (activity.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(
            0)
    private val childLayoutParams: ViewGroup.LayoutParams

    private var statusBarHeight: Int = 0
    private var initialRootViewHeight: Int = 0
    private var initialContentHeight: Int = 0
    private var lastVisibleHeight: Int = 0
    private var maxChildHeight: Int = 0

    init {

        // Runs on every global layout, including the one triggered by requestLayout below.
        childOfContent.viewTreeObserver.addOnGlobalLayoutListener {
            possiblyResizeChildOfContent()
        }
        childLayoutParams = childOfContent.layoutParams

        statusBarHeight = getStatusBarHeight(activity)
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        // These are the sizes measured at construction time and are 0 if no layout has happened
        // yet.
        initialRootViewHeight = content.rootView.height
        initialContentHeight = content.height
    }

    private fun possiblyResizeChildOfContent() {

        val childHeight = childOfContent.height
        if (maxChildHeight < childHeight) {
            maxChildHeight = childHeight
        }

        val usableHeight = computeUsableHeight()
        // Acting only on a change keeps the layout pass requested here from resizing again with
        // the same value.
        if (usableHeight != lastVisibleHeight) {

            val rootHeight = childOfContent.rootView.height
            // The difference is the part of the root view outside the visible frame, e.g. a root
            // of 1920 and a visible height of 1100 gives 820.
            val heightDifference = rootHeight - usableHeight

            // In split screen the child shrinks from its initial content height by the hidden
            // amount, and a negative difference restores MATCH_PARENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode) {
                if (heightDifference > 0) {
                    // 分屏模式下顶部分屏要显示下面键盘弹出的高度，childOfContent总是为内容显示屏高-弹起的键盘高度
                    childLayoutParams.height = initialContentHeight - heightDifference

                } else {

                    // 如果分屏模式下点击另一半屏幕，可能刚好目标屏弹出键盘，这时差值小于零，需要重置childOfContent高度
                    childLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

                }
            } else {

                // With a root of 1920 the threshold is 480, so a difference of 820 counts as a
                // shown keyboard, while a status bar alone stays below it.
                if (heightDifference > rootHeight / 4) {

                    // keyboard probably just became visible// 阀值设置为屏幕高度的1/4//键盘显示
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 全屏模式下： 布局高度=内容显示区高-键盘高度+状态栏高度
                        // For example, 1920 - 820 + a status bar of 60 gives 1160.
                        childLayoutParams.height = rootHeight - heightDifference + statusBarHeight

                    } else {// 全屏模式下： 布局高度=内容显示区高-键盘高度
                        childLayoutParams.height = rootHeight - heightDifference
                    }
                } else {// 键盘隐藏//keyboard probably just became hidden// 全屏下，布局高度总是固定为整个显示屏幕的高度
                    childLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }

            childOfContent.requestLayout()// 请求重新布局
            lastVisibleHeight = usableHeight
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        childOfContent.getWindowVisibleDisplayFrame(r)// 用户区・
        // The frame is the window area not covered by system decor or the keyboard, so its height
        // shrinks while the keyboard is up.
        return r.bottom - r.top
    }

    private fun getStatusBarHeight(activity: Activity): Int {
        return getInternalDimensionSize(activity, statusBarHeightResName)
    }

    private fun getNavigationBarHeight(activity: Activity): Int {
        return if (hasNavigationBar(activity)) getInternalDimensionSize(activity,
            navigationBarHeightResName) else 0
    }

    private fun getNavigationBarWidth(activity: Activity): Int {
        return if (hasNavigationBar(activity)) getInternalDimensionSize(activity,
            navigationBarWidthResName) else 0
    }

    //按名称读取系统 dimen 资源的像素值
    private fun getInternalDimensionSize(context: Context, key: String): Int {

        var result = 0

        val resourceId =
            context.resources.getIdentifier(key, "dimen", "android")
        // If the name is not found, getIdentifier returns 0 and getDimensionPixelSize throws, and
        // nothing here catches that.
        result = context.resources.getDimensionPixelSize(resourceId)

        return result
    }

    //判断是否存在虚拟按键栏
    private fun hasNavigationBar(activity: Activity): Boolean {

        var hasNavigationBar = false

        val wm = activity.windowManager
        val d = wm.defaultDisplay

        val realDisplayMetrics = DisplayMetrics()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below KitKat the real metrics stay at 0, so both differences are negative and the
            // result is false.
            d.getRealMetrics(realDisplayMetrics)
        }

        val realHeight = realDisplayMetrics.heightPixels
        val realWidth = realDisplayMetrics.widthPixels

        val displayMetrics = DisplayMetrics()
        d.getMetrics(displayMetrics)

        val displayHeight = displayMetrics.heightPixels
        val displayWidth = displayMetrics.widthPixels

        // A real size larger than the usable size in either axis means system decor takes the gap,
        // e.g. a height of 2340 against 2214 gives true.
        hasNavigationBar = realWidth - displayWidth > 0 || realHeight - displayHeight > 0

        return hasNavigationBar
    }

    companion object {

        fun assistActivity(activity: Activity) {
            // The instance is not kept here, and only the listener registered in init refers to
            // it.
            AndroidBug5497Workaround(activity)
        }
    }

}
