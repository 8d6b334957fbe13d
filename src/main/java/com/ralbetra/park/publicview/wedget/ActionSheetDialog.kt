/*
 * Builds a bottom-anchored action sheet entirely in code: a rounded white panel of option rows
 * split by dividers, with a separate rounded cancel row beneath it. dialog and itemsLayout are set
 * only in builder(), so calling addSheetItem or show before it throws
 * UninitializedPropertyAccessException. Each addSheetItem call appends a row in call order, and
 * every row tap dismisses the dialog.
 */
package com.ralbetra.park.publicview.wedget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 底部弹出的选项菜单：每个选项一行，最下面是取消
 */
class ActionSheetDialog(private val context: Context) {

    private lateinit var dialog: Dialog
    private lateinit var itemsLayout: LinearLayout
    /**
     * Counts the rows added so far; it decides whether a divider goes before the next row and
     * gives each row its number.
     */
    private var itemCount = 0
    private val density = context.resources.displayMetrics.density

    /**
     * Creates the dialog and its views. Must run before addSheetItem and show.
     */
    fun builder(): ActionSheetDialog {
        val margin = dp(8)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(margin, margin, margin, margin)

        itemsLayout = LinearLayout(context)
        itemsLayout.orientation = LinearLayout.VERTICAL
        // roundBackground creates a new drawable on each call, so the panel and the cancel row
        // never share one.
        itemsLayout.background = roundBackground()
        root.addView(itemsLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val cancel = createRow("取消", SheetItemColor.BLACK.color)
        cancel.background = roundBackground()
        // dialog is only assigned further down, but this lambda reads it on a tap, which comes
        // after builder returns.
        cancel.setOnClickListener { dialog.dismiss() }
        val cancelParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50))
        cancelParams.topMargin = margin
        root.addView(cancel, cancelParams)

        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.let {
            // The transparent window background lets the rounded corners and the root padding show
            // through. Bottom gravity with full width pins the sheet along the bottom edge of the
            // screen.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return this
    }

    /**
     * Adds one row. A tap dismisses the dialog, then calls listener with the row's 1-based
     * index in adding order.
     */
    fun addSheetItem(strItem: String, color: SheetItemColor, listener: OnSheetItemClickListener): ActionSheetDialog {
        // Dividers go only between rows, so three rows get two of them, each 1 pixel high rather
        // than 1dp.
        if (itemCount > 0) {
            val divider = View(context)
            divider.setBackgroundColor(Color.parseColor("#E5E5E5"))
            itemsLayout.addView(divider, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
        }
        itemCount++
        val which = itemCount
        val row = createRow(strItem, color.color)
        row.setOnClickListener {
            dialog.dismiss()
            listener.onClick(which)
        }
        itemsLayout.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)))
        return this
    }

    fun show() {
        dialog.show()
    }

    private fun createRow(text: String, textColor: Int): TextView {
        val row = TextView(context)
        row.text = text
        row.textSize = 16f
        row.setTextColor(textColor)
        row.gravity = Gravity.CENTER
        return row
    }

    private fun roundBackground(): GradientDrawable {
        val background = GradientDrawable()
        background.setColor(Color.WHITE)
        background.cornerRadius = dp(8).toFloat()
        return background
    }

    /**
     * Rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5 gives 5, where plain
     * truncation would give 4.
     */
    private fun dp(value: Int): Int = (value * density + 0.5f).toInt()

    /**
     * 选项文字颜色
     */
    enum class SheetItemColor(val color: Int) {
        BLACK(Color.parseColor("#333333"))
    }

    interface OnSheetItemClickListener {
        fun onClick(which: Int)
    }
}
