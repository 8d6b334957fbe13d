/*
 * Shows a full-screen update prompt: the update button calls the listener and closes, the close
 * button only closes, and clicks on the background container are swallowed. setDismissible(false)
 * hides the close button and ignores the back key, so only the update button closes the dialog.
 * The context must be an Activity because init casts it to read the window manager.
 */
package com.ralbetra.shop.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ralbetra.shop.R

class UpdateDialog(context: Context) : Dialog(context, R.style.dialog_theme), View.OnClickListener {

    /**
     * This defaults to true, so the back key closes the dialog until setDismissible(false) is
     * called.
     */
    private var dismissible = true
    var listener: OnUpdateListener? = null

    interface OnUpdateListener {
        fun onUpdate()
    }

    init {
        setContentView(R.layout.dialog_update)
        findViewById<LinearLayout>(R.id.dialog_update_ll).setOnClickListener(this)
        findViewById<Button>(R.id.update_btn).setOnClickListener(this)
        findViewById<Button>(R.id.dialog_update_out_iv).setOnClickListener(this)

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

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_update_ll -> {
                // Clicks on the background are consumed without action
            }
            R.id.update_btn -> {
                listener?.onUpdate()
                dismiss()
            }
            R.id.dialog_update_out_iv -> {
               dismiss()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes BACK, so the Dialog's default cancel never runs; other keys, and
        // BACK while dismissible, fall through to the base handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && isShowing && !dismissible) true else super.onKeyDown(keyCode, event);
    }

    fun setContent(msg: String) {
        // Prefixes a fixed label and a line break to the supplied text.
        findViewById<TextView>(R.id.dialog_update_content_tv).text = "更新内容：\n" + msg
    }

    fun setDismissible(dismissible: Boolean) {
        this.dismissible = dismissible;

        // GONE rather than INVISIBLE removes the button from the layout; outside touches are
        // already disabled in init.
        findViewById<Button>(R.id.dialog_update_out_iv).visibility = if (dismissible) View.VISIBLE else View.GONE
    }
}
