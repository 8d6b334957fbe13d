/*
 * Shows a full-display dialog for account cancellation that a touch outside closes. The second
 * content text forwards a tap to an optional OnRemindListener, and the confirm button only
 * dismisses.
 */
package com.ralbetra.shop.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.widget.TextView
import com.ralbetra.shop.R

/**
 * 全屏注销账号提示弹窗
 */
class CancelAccountDialog constructor(context: Context): Dialog(context, R.style.dialog_theme) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_account, null)
        setContentView(view)
        //获取屏幕宽高
        val display = (context as Activity).windowManager.defaultDisplay
        val lp = window!!.attributes
        val outMetrics = Point()
        display.getSize(outMetrics)
        lp.width = outMetrics.x
        lp.height = outMetrics.y
        window!!.attributes = lp
        setCanceledOnTouchOutside(true)
        view.findViewById<TextView>(R.id.tv_content2).setOnClickListener{
            // Does nothing until setListener has been called, and the dialog stays open after the
            // callback.
            listener?.onRemind()
        }
        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener{
            dismiss()
        }
    }

    /**
     * This initializer runs after the init block, but the click lambdas only read the field later,
     * so a listener set through setListener is kept.
     */
    private var listener: OnRemindListener? = null
    fun setListener(onRemindListener: OnRemindListener){
        this.listener = onRemindListener
    }

    interface OnRemindListener{
        fun onRemind()
    }
}
