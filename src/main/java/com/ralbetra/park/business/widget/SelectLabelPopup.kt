/*
 * Shows a bottom-anchored popup where the user ticks labels from a list and gets the chosen ones
 * back on confirm, with at most five chosen. The init block inflates the layout and sizes the
 * window. It dims the activity and fills the selected set from beans already flagged isSelect.
 * Then it wires row taps and the two buttons. Each tap changes the bean's isSelect flag and
 * mListStyleLabel together, so the two agree. Every way of dismissing the popup animates the
 * dimming back.
 */
package com.ralbetra.park.business.widget

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.SelectLabelBean
import com.ralbetra.park.business.ui.adapter.SelectLabelAdapter
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.ToastUtil

class SelectLabelPopup(context: Activity, list: List<SelectLabelBean>, listener: OnSelectLabelListener) : PopupWindow(context) {


    /**   Function  :标签选择监听接口    */
    private var listener: OnSelectLabelListener? = listener
    private var TAG = "SelectLabelPopup"
    private var list: List<SelectLabelBean> = list
    /**
     * Selected labels in tap order. The list object itself, not a copy, is handed to onSelected.
     */
    private var mListStyleLabel: MutableList<SelectLabelBean> = mutableListOf()
    /**   Function  :控件的根布局    */
    private val view: View
    /**   Function  :风格名称    */
    private var mTvTitle: TextView? = null

    init {
        view = LayoutInflater.from(context).inflate(R.layout.business_popup_select_label, null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // The multiply runs before the integer divide. A 2000 px screen gives 4000 / 5 = 800 px.
        height = ScreenUtil.getScreenHeight(context) * 2 / 5
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.station_menu_popup_anim_bottom_style
        setBackgroundDrawable(ColorDrawable())
        val alpha = 1f
        // alpha is kept as the value to restore on dismiss. Showing fades the window from 1 to
        // 0.8.
        setOutsideBackgroundAlpha(context, alpha, 0.8f) // 设置屏幕透明度

        mTvTitle = contentView.findViewById(R.id.tv_title)

        val rvLabel: RecyclerView = contentView.findViewById(R.id.rv_label)
        val adapter = SelectLabelAdapter(context, this.list)
        val manager = LinearLayoutManager(context)
        rvLabel.layoutManager = manager
        rvLabel.adapter = adapter
        // 获取已经选中的风格标签
        for (i in 0 until this.list.size) {
            if (this.list[i].isSelect) {
                mListStyleLabel.add(this.list[i])
            }
        }
        adapter.setClickListener(object : SelectLabelAdapter.OnClickListener {
            override fun onItemClick(position: Int) {
                // There are three cases. A selected bean is deselected. Otherwise, with five
                // already chosen, a toast shows and the method returns before the redraw.
                // Otherwise the bean is selected. With five chosen, tapping a chosen row drops the
                // count to 4, while tapping an unchosen row only shows the toast.
                if (this@SelectLabelPopup.list[position] != null && this@SelectLabelPopup.list[position].isSelect) {
                    this@SelectLabelPopup.list[position]?.isSelect = false
                    if (this@SelectLabelPopup.mListStyleLabel.contains(this@SelectLabelPopup.list[position])) {
                        this@SelectLabelPopup.mListStyleLabel.remove(this@SelectLabelPopup.list[position])
                    }
                } else if (this@SelectLabelPopup.mListStyleLabel.size >= 5) {
                    ToastUtil.showSuccessToast("最多只能选择5个标签", context)
                    return
                } else {
                    this@SelectLabelPopup.list[position]?.isSelect = true
                    // The contains check keeps the set free of duplicates.
                    if (!this@SelectLabelPopup.mListStyleLabel.contains(this@SelectLabelPopup.list[position]))
                        this@SelectLabelPopup.mListStyleLabel.add(this@SelectLabelPopup.list[position])
                }
                // Only the tapped row is rebound, so its checked state matches the flag.
                adapter.notifyItemChanged(position)
            }
        })
        // Cancel skips the listener, but flags toggled on the caller's beans stay changed.
        contentView.findViewById<View>(R.id.popup_address_cancel_tv).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.popup_address_sure_tv).setOnClickListener {
            this.listener?.onSelected(mListStyleLabel)
            dismiss()
        }
        // 设置默认透明隐藏状态
        setOnDismissListener(PopupWindow.OnDismissListener {
            setOutsideBackgroundAlpha(context, 0.8f, alpha) // 设置屏幕透明度
        })
    }

    /**
     * Clears the flag on every bean but leaves mListStyleLabel as it is.
     */
    private fun setStyleLabelDefault() {
        for (i in 0 until list.size) {
            list[i].isSelect = false
        }
    }
    /**
     * 根据start与end 设置一个渐变的透明度
     * @param start 开始的透明度
     * * @param end 结束的透明度
     */
    private fun setOutsideBackgroundAlpha(context: Activity, start: Float, end: Float) {
        // The same attributes object is edited on each frame and assigned back, so the window
        // picks up the new alpha. For 1 to 0.8, the midpoint of the 300 ms run gives 0.9.
        val attr = context.window.attributes
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val animator = ValueAnimator.ofFloat(start, end)
        animator.duration = 300
        animator.addUpdateListener(AnimatorUpdateListener { animation ->
            attr.alpha = animation.animatedValue as Float
            context.window.attributes = attr
        })
        animator.start()
    }
    fun setTitle(title: String) {
        // Writes to the title view found in init. If the layout has no tv_title, this does
        // nothing.
        mTvTitle?.text = "" + title
    }

    fun show() {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    interface OnSelectLabelListener {
        /**
         * @param labelList 已经选择的标签
         */
        fun onSelected(labelList: List<SelectLabelBean>)
    }
}
