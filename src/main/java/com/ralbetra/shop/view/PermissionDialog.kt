/*
 * A full-screen consent dialog that the caller fills with a title and body text. It reports a tap
 * on agree or disagree to an OnRemindListener and then closes itself. The context must be an
 * Activity, because its window manager supplies the screen size.
 */
package com.ralbetra.shop.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralbetra.shop.R

class PermissionDialog(context: Context) : Dialog(context, R.style.dialog_theme), View.OnClickListener {
    val hostContext = context
    /**
     * Inflated without a parent, so the root's own layout params are dropped, and the window
     * attributes set below give the size.
     */
    var rootView: View? = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null)

    var listener: OnRemindListener? = null

    init {
        setContentView(rootView!!)
        //获取当前Activity所在的窗体
        val dialogWindow = (context as Activity).windowManager
        //获取屏幕尺寸
        val d = dialogWindow.defaultDisplay
        //获取对话框当前的参数值
        val p = window!!.attributes
        val point = Point()
        d.getSize(point)
        p.width = point.x //宽度设置为屏幕
        p.height = point.y //高度也设置为屏幕
        window!!.attributes = p

        // Only outside touches are disabled, so the back key can still cancel the dialog without
        // calling the listener.
        setCanceledOnTouchOutside(false)

        rootView?.findViewById<Button>(R.id.btn_not_agree)?.setOnClickListener(this)
        rootView?.findViewById<Button>(R.id.btn_agree)?.setOnClickListener(this)
    }

    fun setDialogTitle(title: String) {
        rootView?.findViewById<TextView>(R.id.tv_permission_title)?.text = title
    }

    fun setDialogContent(content: String) {
        rootView?.findViewById<TextView>(R.id.tv_permission_content)?.text = content
    }

    override fun onClick(v: View?) {
        // The listener runs before dismiss. If no listener is set, the dialog just closes.
        if (v?.id == R.id.btn_agree) {
            listener?.onAgree()
            dismiss()
        } else if (v?.id == R.id.btn_not_agree) {
            listener?.onNotAgree()
            dismiss()
        }
    }

    interface OnRemindListener {
        fun onAgree()

        fun onNotAgree()
    }

    fun setRemindListener(onRemindDialogListener: OnRemindListener) {
        this.listener = onRemindDialogListener
    }
}
