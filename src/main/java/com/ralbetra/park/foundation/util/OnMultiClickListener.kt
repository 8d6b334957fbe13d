/*
 * Click listener that drops clicks arriving within 1000 ms of the last accepted one and passes the
 * rest to onSafeClick.
 */
package com.ralbetra.park.foundation.util

import android.view.View

abstract class OnMultiClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime >= CLICK_INTERVAL) {
            // Only accepted clicks reset the timer, so clicks at 0, 600 and 1200 ms run the first
            // and third.
            lastClickTime = currentTimeMillis
            onSafeClick(v)
        }
    }

    abstract fun onSafeClick(v: View)

    companion object {
        private const val CLICK_INTERVAL = 1000 // 双击间隔（毫秒）
        // Held in the companion object, so this timestamp is shared by every listener instance,
        // not kept per view.
        private var lastClickTime: Long = 0
    }
}
