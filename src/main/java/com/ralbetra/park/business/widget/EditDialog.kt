/*
 * Shows a centered, non-cancelable dialog that asks for a nickname and passes the trimmed text to
 * a listener. The view is inflated once at construction, and create() builds the Dialog on the
 * first show(). Later show() calls reuse the same Dialog and view, so text typed earlier is still
 * there. Confirm dismisses and notifies only when the trimmed input is non-empty; otherwise a
 * toast asks for a nickname and the dialog stays open.
 */
package com.ralbetra.park.business.widget

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.foundation.util.ToastUtil

/**
 * 描述:请输入昵称dialog
 */
class EditDialog(private var activity: Activity) {
    private var mDialog: Dialog? = null
    private val mView = LayoutInflater.from(activity).inflate(R.layout.business_layout_dialog_edit, null)

    var listener: OnEditListener? = null
    private fun create(): Dialog? {
        mDialog = Dialog(activity, com.ralbetra.park.publicview.R.style.PublicviewDialogTheme)

        //取消按钮
        val cancelData = mView.findViewById<TextView>(R.id.tv_dialog_cancelbtn)
        cancelData.setOnClickListener { mDialog?.dismiss() }

        //确定按钮
        val mSure = mView.findViewById<TextView>(R.id.tv_dialog_surebtn)
        mSure.setOnClickListener {
            val editText = mView.findViewById<EditText>(R.id.user_info_name_et)
            // Trimming turns input of only spaces, such as "   ", into an empty string, which is
            // then rejected.
            val msg = editText.text.toString().trim()
            if (!TextUtils.isEmpty(msg)) {
                mDialog?.dismiss()
                listener?.onEditClick(msg)
            } else {
                ToastUtil.showSuccessToast("请输入昵称",activity)
            }

        }
        mDialog?.setContentView(mView)
        mDialog?.setCancelable(false)

        //获取dialog的window对象,方便设置dialog的位置和大小
        val dialogWindow = mDialog?.window
        val params = dialogWindow!!.attributes
        //修改dialog显示位置的y坐标
        params.y = 0
        params.gravity = Gravity.CENTER
        dialogWindow.attributes = params
        return mDialog
    }

    fun show(): Dialog? {
        if (mDialog == null) {
            create()
        }
        mDialog?.show()
        return mDialog
    }

    interface OnEditListener {
        fun onEditClick(msg: String)
    }
}
