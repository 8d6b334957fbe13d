/*
 * Shows and hides the soft keyboard through the InputMethodManager of a view's context, and tells
 * whether a touch falls outside a focused EditText.
 */
package com.ralbetra.park.foundation.util

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Soft keyboard.
 */
object KeyboardUtils {

    fun showKeyboard(view: View) {
        view.requestFocus()
        imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        imm(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * True when a touch falls outside the focused EditText, so the keyboard should go.
     */
    fun isShouldHideKeyboard(view: View?, event: MotionEvent): Boolean {
        if (view !is EditText) return false
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        // The edges are strict and location is in window coordinates, so the event must be in
        // window coordinates too. With left 0 and width 300, x 300 counts as outside.
        return !(event.x > left && event.x < left + view.width && event.y > top && event.y < top + view.height)
    }

    private fun imm(view: View) =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
