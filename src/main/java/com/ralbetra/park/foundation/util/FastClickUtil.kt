/*
 * Process-wide click throttle, shared by every caller because it is an object.
 */
package com.ralbetra.park.foundation.util

object FastClickUtil {
    private const val clickInterval = 1000
    private var lastClickTime: Long = 0
    fun isClickAllowed(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // The time is stored even on rejected calls, so calls at 0, 600 and 1200 ms allow only the
        // first.
        val isAllowed = currentTimeMillis - lastClickTime >= clickInterval
        lastClickTime = currentTimeMillis
        return isAllowed
    }
}
