/*
 * Shows a dialog sized to the full display that touches outside cannot close. Confirming finishes
 * the host when it is MainActivity, and cancelling just dismisses the dialog.
 */
package com.ralbetra.shop.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.widget.TextView
import com.ralbetra.shop.R
import com.ralbetra.shop.ui.home.MainActivity

/**
 * 全屏提示弹窗，确认时关闭MainActivity
 */
class AgreeRemindDialog constructor(context: Context): Dialog(context, R.style.dialog_theme) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_agree_remind, null)
        setContentView(view)
        //获取屏幕宽高
        val display = (context as Activity).windowManager.defaultDisplay
        val lp = window!!.attributes
        val outMetrics = Point()
        display.getSize(outMetrics)
        lp.width = outMetrics.x
        lp.height = outMetrics.y
        window!!.attributes = lp
        setCanceledOnTouchOutside(false)
        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // For any other context the confirm button does nothing and the dialog stays open.
            if (context is MainActivity){
                context.finish()
            }
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener{
            dismiss()
        }
    }

    interface OnRemindListener{
        fun onRemind()
    }
}
