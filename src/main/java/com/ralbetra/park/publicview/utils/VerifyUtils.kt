/*
 * Checks phone numbers and passwords typed on an Activity. The verify methods show a ToastUtil
 * message, taken from string resources or a literal, when a check fails. isPhoneValid and isBlank
 * only return a Boolean.
 */
package com.ralbetra.park.publicview.utils

import android.app.Activity
import android.text.TextUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.R
import java.util.regex.Pattern

/**
 * 验证工具类
 */
object VerifyUtils {

    /**
     * 验证手机号码格式
     */
    fun verifyPhone(s: String?, mActivity: Activity): Boolean {
        val verifyEmpty = mActivity.getString(R.string.publicview_phone_verify)
        val verifyEmptyTip = mActivity.getString(R.string.publicview_phone_verify_empty)

        if (TextUtils.isEmpty(s)) {
            ToastUtil.showSuccessToast(verifyEmptyTip, mActivity)
            return false
        }
        // The match needs exactly 11 digits starting with 1: "13812345678" passes, but
        // "+8613812345678" fails.
        val m = Pattern.compile("^1\\d{10}$").matcher(s)
        if (!m.matches()) {
            ToastUtil.showSuccessToast(verifyEmpty, mActivity)
        }
        // matches() runs the whole match again and gives the same result as the check above.
        return m.matches()
    }

    /**
     * 验证手机号码格式
     */
    fun isPhoneValid(s: String?, mActivity: Activity): Boolean {
        // The mActivity argument is not used here, so no toast is shown.
        if (TextUtils.isEmpty(s)) {
            return false
        }
        val m = Pattern.compile("^1\\d{10}$").matcher(s)
        return m.matches()
    }

    /**
     * 验证密码格式
     */
    fun verifyPassword(s: String?, mActivity: Activity): Boolean {
        val verify = mActivity.getString(R.string.publicview_pwd_verify)

        if (TextUtils.isEmpty(s)) {
            ToastUtil.showSuccessToast("密码不能为空",mActivity)
            return false
        }
        // The password must be 8 to 20 letters or digits, with at least one uppercase letter, one
        // lowercase letter and one digit: "Abcdefg1" passes, "abcdefg1" fails.
        val m = Pattern.compile("^(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])[a-zA-Z0-9]{8,20}\$").matcher(s)
        if (!m.matches()) {
            ToastUtil.showSuccessToast(verify,mActivity)
        }
        return m.matches()
    }

    /**
     * 密码和确认密码是否相同
     */
    fun verifyPasswordsMatch(s: String?, s1: String?, mActivity: Activity): Boolean {
        val verifySame = mActivity.getString(R.string.publicview_pwd_verify_same)

        // Because || stops early, an invalid first password skips checking the second, so only one
        // toast appears.
        if (!verifyPassword(s, mActivity) || !verifyPassword(s1, mActivity)) {
            return false
        }
        // Both strings passed verifyPassword just above, so neither is empty here, and the
        // comparison is case-sensitive.
        if (s.equals(s1)) {
            return true
        }
        ToastUtil.showSuccessToast(verifySame, mActivity)
        return false
    }

    //判断是否空
    fun isBlank(str: String?): Boolean {
        if (str == null) return true
        // The literal text "null" counts as blank.
        if (str == "null")return true
        // Trimming removes every character at or below ' ', which covers control characters as
        // well as spaces.
        return str.trim { it <= ' ' }.isEmpty()
    }
}
