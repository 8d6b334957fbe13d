/*
 * Detects the soft keyboard by watching the visible height of an activity's window after each
 * layout pass, reporting large drops as shown and large rises as hidden. The callback is set only
 * through attach, which builds a new instance for the activity.
 */
package com.ralbetra.park.foundation.util

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

class SoftKeyBoardListener(activity: Activity) {
    /**
     * Last visible height that was recorded; zero means no layout has been seen yet.
     */
    var previousHeight = 0
    private var listener: OnSoftKeyBoardChangeListener? = null


    private fun setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {
        this.listener = onSoftKeyBoardChangeListener
    }


    interface OnSoftKeyBoardChangeListener {
        fun onKeyboardShown(distance: Int)
        fun onKeyboardHidden(distance: Int)
    }

    init {
        val rootView = activity.window.decorView
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()

                //获取当前界面可视部分
                rootView.getWindowVisibleDisplayFrame(rect)

                //获取可视部分的高度
                val screenHeight = rect.height()
                println("" + screenHeight)

                //首次布局时只记录初始可视高度
                if (previousHeight == 0) {
                    previousHeight = screenHeight
                    return
                }

                if (previousHeight == screenHeight) {
                    return
                }

                // Only a change of more than 200 pixels counts; smaller ones are ignored without
                // updating previousHeight, so they add up against the last recorded height.
                // Example: a drop from 1800 to 1000 reports shown with 800.
                if (previousHeight - screenHeight > 200) {
                    listener?.onKeyboardShown(previousHeight - screenHeight)
                    previousHeight = screenHeight
                    return
                }

                if (screenHeight - previousHeight > 200) {
                    listener?.onKeyboardHidden(screenHeight - previousHeight)
                    previousHeight = screenHeight
                    return
                }
            }

        })
    }

    fun attach(activity: Activity, onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {
        SoftKeyBoardListener(activity).setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener)
    }
}
