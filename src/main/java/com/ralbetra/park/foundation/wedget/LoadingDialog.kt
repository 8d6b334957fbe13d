/*
 * Builds a no-title loading dialog over an Activity through three factory methods. Each factory
 * returns null if the activity is finishing or destroyed; otherwise it inflates the same loading
 * layout, sets it as content and clears the window dim. The variants differ only in whether a
 * message is filled in and whether the dialog can be cancelled. The private constructor makes
 * these factories the only way to get an instance, so callers must handle a null result.
 */
package com.ralbetra.park.foundation.wedget

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.TextView
import com.ralbetra.park.foundation.R
import com.ralbetra.park.foundation.util.MyLogger

/**
 * 加载对话框组件
 */

class LoadingDialog : Dialog {

    companion object {
        /**
         * If the finishing/destroyed check itself throws, the exception is only logged and the
         * dialog is still built. This variant keeps the layout's default text.
         */
        fun createDialog(context: Activity): LoadingDialog? {
            try {
                if (context.isFinishing || context.isDestroyed)
                    return null
            } catch (e: Exception) {
                MyLogger.logException(e)
            }
            val dialog = LoadingDialog(context, R.style.Foundation_Dialog_NoTitle)//Foundation_Dialog_NoTitle为自己定义的样式。
            val view = LayoutInflater.from(context).inflate(R.layout.foundation_loading_dialog, null)//载入的就是dialog的样子。这里的view也就是xml文件。
            dialog.setContentView(view)
            // Back presses and outside touches do not cancel it, so the caller has to dismiss it.
            dialog.setCancelable(false)
            dialog.window?.setDimAmount(0f)//去阴影层
            return dialog
        }

        /**
         * 展示带文本desc的loading浮层
         */
        fun createDialogWithText(context: Activity, text: String): LoadingDialog? {
            try {
                if (context.isFinishing || context.isDestroyed)
                    return null
            } catch (e: Exception) {
                MyLogger.logException(e)
            }
            val dialog = LoadingDialog(context, R.style.Foundation_Dialog_NoTitle)
            val view = LayoutInflater.from(context).inflate(R.layout.foundation_loading_dialog, null)
            dialog.setContentView(view)
            dialog.setCancelable(false)
            dialog.window?.setDimAmount(0f)

            // The message replaces the default text of foundation_textview3 in the inflated
            // layout.
            val textView = view.findViewById<TextView>(R.id.foundation_textview3)
            textView.text = text
            return dialog
        }

        /**
         * 展示带文本desc的loading浮层
         */
        fun createDialogWithTextAndCancelable(context: Activity, text: String, cancelable: Boolean): LoadingDialog? {
            try {
                if (context.isFinishing || context.isDestroyed)
                    return null
            } catch (e: Exception) {
                MyLogger.logException(e)
            }
            val dialog = LoadingDialog(context, R.style.Foundation_Dialog_NoTitle)
            val view = LayoutInflater.from(context).inflate(R.layout.foundation_loading_dialog, null)
            dialog.setContentView(view)
            // This is the only difference from createDialogWithText.
            dialog.setCancelable(cancelable)
            dialog.window?.setDimAmount(0f)

            val textView = view.findViewById<TextView>(R.id.foundation_textview3)
            textView.text = text
            return dialog
        }
    }


    private constructor(context: Activity, themeResId: Int) : super(context, themeResId)

}
