/*
 * TextWatcher that keeps a money field valid as the user types. It cuts input to two decimal
 * places, puts a 0 before a leading point, and blocks leading zeros such as "07". The registered
 * OnInputChanged listener is told about every change before any correction is made. Each
 * correction calls setText, so the watcher can run again on the corrected text.
 */
package com.ralbetra.park.business.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class MoneyTextWatcher(editText: EditText) : TextWatcher {
    private var mEditText: EditText = editText
    //小数点后的数字的位数
    private val digits = 2
    private var onInputChanged: OnInputChanged? = null
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (onInputChanged != null) {
            onInputChanged!!.onTextChanged(s, start, before, count)
        }

        if (s.toString().contains(".")) {
            // Counts the characters after the point. For example, "12.345" has 3, so it is cut to
            // "12.34" and the cursor moves to the end.
            if (s.length - 1 - s.toString().indexOf(".") > digits) {
                val s1 = s.toString().subSequence(0,
                        s.toString().indexOf(".") + digits + 1)
                mEditText.setText(s1)
                mEditText.setSelection(s1.length)
            }
        }
        //以小数点开头时在前面补0
        if (s.toString().trim().substring(0).equals(".")) {
            val s1 = "0" + s
            mEditText.setText(s1)
            mEditText.setSelection(2)
        }

        //如果第一个数字为0，第二个不为点，就不允许输入
        if (s.toString().startsWith("0") && s.toString().trim().length > 1) {
            // A leading zero may be followed only by a point. For example, "07" is reset to "0"
            // and the method returns.
            if (s.toString().substring(1, 2) != ".") {
                mEditText.setText(s.subSequence(0, 1))
                mEditText.setSelection(1)
                return
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }

    fun setInputChanged(onInputChanged: OnInputChanged) {
        this.onInputChanged = onInputChanged

    }

    interface OnInputChanged {
        fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
    }

}
