/*
 * Builds an untitled loading dialog with an undimmed background from the tools_loading_dialog
 * layout for an Activity. The constructor is private, so instances come only from the three
 * companion factories. The factories repeat the same steps and differ only in whether they set the
 * text view and whether the dialog can be cancelled. Each factory returns the dialog without
 * showing it, or null when the Activity is finishing or destroyed, so callers must call show()
 * themselves and handle null.
 */
package com.ralbetra.park.tools

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater

/**
 * 加载中对话框
 */
class LoadingDialog private constructor(context: Activity, themeResId: Int) : Dialog(context, themeResId) {

    companion object {

        /**
         * 创建默认加载对话框
         */
        fun createDialog(context: Activity): LoadingDialog? {
            // Activity已结束时不创建；检查本身抛异常时仍继续创建
            try {
                if (context.isFinishing || context.isDestroyed) {
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val loadingDialog = LoadingDialog(context, R.style.Tools_Dialog_NoTitle)
            // Inflating with a null parent means layout params on the layout's root view are not
            // applied, and the dialog window sizes the content instead.
            val view = LayoutInflater.from(context).inflate(R.layout.tools_loading_dialog, null)
            loadingDialog.setContentView(view)
            // Because the dialog is not cancelable, the back key and outside taps leave it up, and
            // the caller must dismiss it.
            loadingDialog.setCancelable(false)
            //  弹loading时背景透明
            loadingDialog.window?.setDimAmount(0f)
            return loadingDialog
        }

        /**
         * 创建包含文字的加载对话框
         * @param text 要显示的文字
         */
        fun createDialogWithText(context: Activity, text: String): LoadingDialog? {
            // Activity已结束时不创建；检查本身抛异常时仍继续创建
            try {
                if (context.isFinishing || context.isDestroyed) {
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val loadingDialog = LoadingDialog(context, R.style.Tools_Dialog_NoTitle)
            val view = LayoutInflater.from(context).inflate(R.layout.tools_loading_dialog, null)
            loadingDialog.setContentView(view)
            loadingDialog.setCancelable(false)
            //  弹loading时背景透明
            loadingDialog.window?.setDimAmount(0f)
            val loadingText = view.findViewById<android.widget.TextView>(R.id.foundation_textview3)
            // This overwrites whatever text the layout gives foundation_textview3; createDialog
            // leaves that layout text as it is.
            loadingText.text = text
            return loadingDialog
        }

        fun createDialogWithTextAndCancelable(context: Activity, text: String, cancelable: Boolean): LoadingDialog? {
            // Activity已结束时不创建；检查本身抛异常时仍继续创建
            try {
                if (context.isFinishing || context.isDestroyed) {
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val loadingDialog = LoadingDialog(context, R.style.Tools_Dialog_NoTitle)
            val view = LayoutInflater.from(context).inflate(R.layout.tools_loading_dialog, null)
            loadingDialog.setContentView(view)
            // Only this factory lets the caller choose cancelable; with true, the user can close
            // the dialog with the back key, so callers should not assume it is still showing.
            loadingDialog.setCancelable(cancelable)
            //  弹loading时背景透明
            loadingDialog.window?.setDimAmount(0f)
            val loadingText = view.findViewById<android.widget.TextView>(R.id.foundation_textview3)
            loadingText.text = text
            return loadingDialog
        }

    }

}
