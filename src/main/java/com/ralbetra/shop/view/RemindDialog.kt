/*
 * A full-screen first-launch dialog with two underlined links, which open the privacy terms and
 * user agreement pages, plus agree and disagree buttons. Agreeing closes it, clears
 * BaseManager.isFirstLogin and starts analytics in the host. Disagreeing stacks an
 * AgreeRemindDialog on top while this one stays open. The host context is cast to Activity when
 * the dialog is built and to MainActivity on agree, so any other host fails at those casts.
 */
package com.ralbetra.shop.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.shop.Constant
import com.ralbetra.shop.R
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.util.SkipToVrWebUtil

class RemindDialog(context: Context) : Dialog(context, R.style.dialog_theme), View.OnClickListener {

    val hostContext = context
    var listener: OnRemindListener? = null


    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_remind, null)

        setContentView(rootView)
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

        setCanceledOnTouchOutside(false)

        rootView.findViewById<TextView>(R.id.tv_content3).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        rootView.findViewById<TextView>(R.id.tv_content5).paint.flags = Paint.UNDERLINE_TEXT_FLAG

        rootView.findViewById<TextView>(R.id.tv_content3).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.tv_content5).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.btn_not_agree).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.btn_agree).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Both links build their address from Constant.ConfigUrl.baseUrl plus a path whose type
        // query picks the page: 1 for the privacy terms, 2 for the agreement.
        if (v?.id == R.id.tv_content3) {
            //隐私条款
            SkipToVrWebUtil.openH5Page(
                hostContext,
                Constant.ConfigUrl.baseUrl + "/c/#/explain?type=1",
                "隐私条款"
            )

        } else if (v?.id == R.id.tv_content5) {
            //用户协议
            SkipToVrWebUtil.openH5Page(
                hostContext,
                Constant.ConfigUrl.baseUrl + "/c/#/explain?type=2",
                "用户协议"
            )

        } else if (v?.id == R.id.btn_not_agree) {
            // Skipped while the activity is finishing, so no dialog is attached to a closing
            // window.
            if (!(hostContext as Activity).isFinishing) {
                val agreeRemindDialog=AgreeRemindDialog(hostContext)
                agreeRemindDialog.show()
            }
        } else if (v?.id == R.id.btn_agree) {
            // This is the only branch that dismisses the dialog. The links and the disagree button
            // leave it showing.
            dismiss()
            BaseManager.isFirstLogin = false
            (hostContext as MainActivity).initAnalytics()
        }
    }

    interface OnRemindListener {
        fun onRemind()
    }
}
