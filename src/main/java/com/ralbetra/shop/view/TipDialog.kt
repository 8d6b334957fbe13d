/*
 * Shows a message dialog whose title and body are set after construction, with one button that
 * notifies the optional listener and then closes. In init the window is sized to the full display
 * size, and touches outside do not cancel it. The context is cast to Activity to read its window
 * manager.
 */
package com.ralbetra.shop.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralbetra.shop.R

class TipDialog(context: Context) : Dialog(context, R.style.dialog_theme), View.OnClickListener {

    var listener: OnTipDialogListener? = null

    interface OnTipDialogListener {
        fun onConfirm()
    }

    init {
        setContentView(R.layout.dialog_tip)
        findViewById<Button>(R.id.tip_dtn).setOnClickListener(this)

        val windowManager = (context as Activity).windowManager
        val display = windowManager.defaultDisplay
        val lp = window!!.attributes
        val point = Point()
        display.getSize(point)
        lp.width = point.x
        lp.height = point.y
        window!!.attributes = lp
        setCanceledOnTouchOutside(false)
    }

    /**
     * Only the one button is registered, so any click lands here; with no listener set, the dialog
     * just closes.
     */
    override fun onClick(v: View?) {
        listener?.onConfirm()
        dismiss()
    }

    fun setMessage(msg: String) {
        findViewById<TextView>(R.id.tip_content_tv).text = msg
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tip_title_tv).text = title
    }
}
