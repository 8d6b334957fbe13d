/*
 * Builds a centered coupon-explanation dialog from a layout and lets callers show, dismiss and
 * query it. builder() must run first: until then the dialog field is null, so show() and hide() do
 * nothing and isShowing() returns false. The close icon dismisses the dialog and then notifies the
 * listener.
 */
package com.ralbetra.park.business.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import com.ralbetra.park.business.R

class CouponExplainDialog(private val context: Context) {
    private var dialog: Dialog? = null
    var listener: OnCouponExplainListener? = null

    fun builder(): CouponExplainDialog {
        // 获取Dialog布局
        val view = LayoutInflater.from(context).inflate(R.layout.business_dialog_coupon_explain, null)
        // 定义Dialog布局和参数
        val wm =  context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        // The full display width becomes the content's minimum width, so the dialog spans the
        // screen horizontally.
        view.minimumWidth = display.width//设置最小宽度
        dialog = Dialog(context, R.style.Publicview_ActionSheetDialogStyle)
        dialog?.setContentView(view)
        // Only outside touches are blocked here; the back key can still cancel the dialog, and
        // that path does not call onClose.
        dialog?.setCanceledOnTouchOutside(false)
        val dialogWindow = dialog?.window
        if(dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER)
            val lp = dialogWindow.attributes
            lp.x = 0
            lp.y = 0
            dialogWindow.attributes = lp
        }
        view.findViewById<ImageView>(R.id.coupon_explain_close_iv).setOnClickListener {
            dialog?.dismiss()
            listener?.onClose()
        }
        return this
    }

    fun show() {
        dialog?.show()
    }
    fun hide() {
        dialog?.dismiss()
    }
    fun isShowing(): Boolean {
        return dialog?.isShowing ?: false
    }
    interface OnCouponExplainListener {
        fun onClose()
    }
}
