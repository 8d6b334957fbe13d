/*
 * Builds a modal Dialog for an Activity, either from a caller-supplied view or from a built-in
 * layout with a title, an optional subtitle and two buttons. Callers chain the with* setters on
 * Builder, which only store values, then call create() or show(). create() picks a theme, fills
 * and wires the built-in layout when no custom view was given, and sizes and places the window.
 * The built Dialog is kept in the Builder's dialog field, which show(), dismiss(), isShowing and
 * setTitleText all read.
 */
package com.ralbetra.park.publicview.wedget

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.R

object CommonDialog {
    /**
     * 按钮点击事件
     */
    interface OnClickListener {
        /**
         * Receives the tapped button view after the dialog has already been dismissed.
         */
        fun onClick(v: View)
    }

    /**
     * Each setter stores one value and returns the same Builder, so calls can be chained before
     * create() or show().
     */
    class Builder(activity: Activity) {
        lateinit var mActivity: Activity
        lateinit var mInflater: LayoutInflater
        /**
         * When set before create(), this view becomes the whole content, and no title, button
         * text, colors or listeners are applied to it. Otherwise create() stores the inflated
         * built-in layout here.
         */
        var customView: View? = null
        /**
         * Null until create() runs; show() checks it to decide whether to build.
         */
        var dialog: Dialog? = null
        private var title: String? = null
        private var subtitle: String? = null
        private var leftButtonText: String? = null
        private var rightButtonText: String? = null
        /**
         * Zero means no color was set and the layout's own text color stays, so a color whose int
         * value is 0 cannot be applied.
         */
        private var leftButtonColor: Int = 0//左边按钮文字颜色
        private var rightButtonColor: Int = 0//右边按钮文字颜色
        private var x: Int = 0
        private var y: Int = 0
        /**
         * create() writes this straight into the window's layout params y.
         */
        private var yOffset: Int = 0//Y偏移量，Dialog高度的偏移？
        /**
         * Divisor for the screen width; 0 means unset.
         */
        private var widthRatio: Float = 0f//dialog宽度比例？
        private var leftListener: OnClickListener? = null
        private var rightListener: OnClickListener? = null
        /**
         * Only set when the built-in layout is inflated, so setTitleText does nothing with a
         * custom view.
         */
        private var titleView: TextView? = null
        // 是否背景变暗，默认有效果
        private var dimBackground = true
        // 显示位置，默认居中显示
        private var gravity = Gravity.CENTER
        // 物理返回按键，默认有效果
        private var cancelable = true
        // 默认显示取消键，可以设置为false去掉取消键
        private var cancelButtonVisible = true

        /**
         * Both lateinit fields are set here, so they are initialized as soon as a Builder exists.
         */
        init {
            mActivity = activity
            mInflater = LayoutInflater.from(activity)
        }

        /**
         * 自定义布局view
         */
        fun withCustomView(view: View): Builder {
            this.customView = view
            return this
        }

        /**
         * 标题内容文字
         */
        fun withTitle(titleText: String): Builder {
            this.title = titleText
            return this
        }

        /**
         * 副标题内容文字
         */
        fun withSubtitle(titleText: String): Builder {
            this.subtitle = titleText
            return this
        }

        fun setOffset(x: Int, y: Int): Builder {
            this.x = x
            this.y = y
            return this
        }

        /**
         * 左按钮内容文字
         */
        fun withLeftButtonText(leftBtnText: String): Builder {
            this.leftButtonText = leftBtnText
            return this
        }

        /**
         * 右按钮内容内容文字
         */
        fun withRightButtonText(rightBtnText: String): Builder {
            this.rightButtonText = rightBtnText
            return this
        }

        /**
         * 左按钮字体颜色 需要是colorInt  不是res的int 需要是Color.BLACK
         */
        fun withLeftButtonColor(color: Int): Builder {
            this.leftButtonColor = color
            return this
        }

        /**
         * 右按钮字体颜色 需要是colorInt  不是res的int 需要是Color.BLACK
         */
        fun withRightButtonColor(color: Int): Builder {
            this.rightButtonColor = color
            return this
        }

        /**
         * Y偏移量，Dialog高度的偏移？
         */
        fun withYOffset(offset: Int): Builder {
            this.yOffset = offset
            return this
        }

        /**
         * dialog宽度比例？
         */
        fun withWidthRatio(ratio: Float): Builder {
            this.widthRatio = ratio
            return this
        }

        fun withCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun withCancelButtonVisible(visible: Boolean): Builder {
            this.cancelButtonVisible = visible
            return this
        }

        fun withDimBackground(dim: Boolean): Builder {
            this.dimBackground = dim
            return this
        }

        fun withGravity(gravity: Int): Builder {
            this.gravity = gravity
            return this
        }

        /**
         * 左按钮点击事件
         */
        fun withLeftClickListener(leftBtnClickListener: OnClickListener): Builder {
            this.leftListener = leftBtnClickListener
            return this
        }

        /**
         * 右按钮点击事件
         */
        fun withRightClickListener(rightBtnClickListener: OnClickListener): Builder {
            this.rightListener = rightBtnClickListener
            return this
        }

        /**
         * 创建dialog
         */
        fun create(): Dialog? {
            // The flag only chooses between two dialog themes; any dimming comes from those
            // styles.
            if (dimBackground) {
                dialog = Dialog(mActivity, R.style.PublicviewDialogTheme)
            } else {
                dialog = Dialog(
                    mActivity,
                    R.style.PublicviewDialogTheme_BackgroundDimDisabled
                )
            }
            // Only the built-in layout gets text, visibility, colors and click handlers; the casts
            // need all five ids to exist in it.
            if (customView == null) {
                customView = mInflater.inflate(R.layout.publicview_dialog_common_layout, null)
                val tv_dialog_title: TextView = customView?.findViewById<View>(R.id.tv_dialog_title) as TextView
                val tv_dialog_cancelbtn: TextView = customView?.findViewById<View>(R.id.tv_dialog_cancelbtn) as TextView
                val tv_dialog_surebtn: TextView = customView?.findViewById<View>(R.id.tv_dialog_surebtn) as TextView
                val tv_dialog_divider: View = customView?.findViewById<View>(R.id.tv_dialog_divider) as View
                val tv_titile: TextView = customView?.findViewById<View>(R.id.tv_titile) as TextView
                // Kept so setTitleText can later show and change the subtitle view.
                titleView=tv_titile
                // Null or empty text keeps whatever the layout holds, and the same applies to both
                // button texts below.
                if (!TextUtils.isEmpty(title)) {
                    tv_dialog_title.text = title
                }
                if (!TextUtils.isEmpty(subtitle)) {
                    // The subtitle view is made visible only when subtitle text is given.
                    customView?.findViewById<TextView>(R.id.tv_titile)?.visibility=View.VISIBLE
                    customView?.findViewById<TextView>(R.id.tv_titile)?.text = subtitle
                }
                if (!TextUtils.isEmpty(leftButtonText)) {
                    tv_dialog_cancelbtn.text = leftButtonText
                }
                // Hiding the cancel button also hides the divider.
                if (!cancelButtonVisible) {
                    tv_dialog_cancelbtn.visibility = View.GONE
                    tv_dialog_divider.visibility = View.GONE
                } else {
                    tv_dialog_cancelbtn.visibility = View.VISIBLE
                    tv_dialog_divider.visibility = View.VISIBLE
                }
                if (!TextUtils.isEmpty(rightButtonText)) {
                    tv_dialog_surebtn.setText(rightButtonText)
                }
                if (leftButtonColor != 0) {
                    tv_dialog_cancelbtn.setTextColor(leftButtonColor)
                }
                if (rightButtonColor != 0) {
                    tv_dialog_surebtn.setTextColor(rightButtonColor)
                }

                // 点击按钮后先隐藏dialog，再回调
                tv_dialog_cancelbtn.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Dismissing first means the listener runs with the dialog already closed;
                        // with no listener the tap only closes it.
                        dialog?.dismiss()
                        if (leftListener != null) {
                            leftListener!!.onClick(v!!)
                        }
                    }

                })

                tv_dialog_surebtn.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Same order as the left button: dismiss, then the right listener if one
                        // was set.
                        dialog?.dismiss()
                        if (rightListener != null) {
                            rightListener!!.onClick(v!!)
                        }
                    }

                })
            }
            // Runs for both branches, so the cancelable flag and the window settings below also
            // apply to a custom view.
            dialog?.setContentView(customView!!)
            dialog?.setCancelable(cancelable)
            val window = dialog?.window
            val params = window!!.attributes
            // A ratio of 1.25 on a 1080 px wide screen gives 1080 / 1.25 = 864 px; with 0 the
            // theme's width stays.
            if (0f != widthRatio) {
                params.width = (ScreenUtil.getScreenWidth(mActivity) / (widthRatio)).toInt()
            }
            // Always written, so it replaces any y the theme set.
            params.y = yOffset
            params.gravity = gravity
            // Reassigning the attributes makes the window apply the width, y and gravity changes.
            window.attributes = params

            return dialog

        }

        /**
         * 设置标题
         */
        fun setTitleText(titleText: String) {
            // Does nothing until create() has inflated the built-in layout.
            if (titleView != null) {
                titleView!!.visibility = View.VISIBLE
                titleView!!.text = titleText
            }
        }

        /**
         * 显示dialog
         */
        fun show(): Dialog? {

            // An existing dialog is shown as it was built, so setter calls made after create() do
            // not change it.
            if (dialog == null) {
                create()
            }
            dialog?.show()
            return dialog
        }

        /**
         * 隐藏dialog
         */
        fun dismiss() {
            // Does nothing if no dialog was built or it is already hidden.
            if (dialog != null && dialog!!.isShowing()) {
                dialog!!.dismiss()
            }
        }

        /**
         * False until a dialog has been created.
         */
        val isShowing: Boolean
            get() = if (dialog != null) dialog!!.isShowing else false
    }
}
