package com.ralbetra.park.business.utils

import android.app.Activity
import android.view.View
import com.ralbetra.park.foundation.util.AndroidBug5497Workaround
import com.ralbetra.park.foundation.util.KeyboardUtils

/**
 * Keyboard helpers for screens with input: keeps the content above the soft keyboard
 * (AndroidBug5497Workaround) and hides the keyboard (KeyboardUtils).
 */
class SoftHideKeyBoardUtil {

    fun assistActivity(activity: Activity) {
        AndroidBug5497Workaround.assistActivity(activity)
    }

    fun hideKeyboard(view: View) {
        KeyboardUtils.hideKeyboard(view)
    }
}
