/*
 * Shows a bottom-anchored popup with a wheel of shop names and reports the chosen VRShopItem to a
 * listener on confirm. Names are shortened for display. The callback maps the wheel's current
 * index straight back into shops, so the wheel must keep the same order and count as the list.
 * Showing fades the activity window to 0.8 alpha, and any dismissal fades it back to 1.
 */
package com.ralbetra.park.business.widget

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.wedget.WheelView

/**   Function  :店铺选择弹窗   */
class SelectShopPopup(context: Activity, shops: List<VRShopItem>, listener: OnSelectShopListener) : PopupWindow(context), View.OnClickListener {

    private var listener: OnSelectShopListener = listener
    private var shops: List<VRShopItem> = shops
    private val view: View

    init {
        view = LayoutInflater.from(context).inflate(R.layout.business_layout_popup_select_shop, null)
        view.findViewById<TextView>(R.id.popup_address_cancel_tv).setOnClickListener(this)
        view.findViewById<TextView>(R.id.popup_address_sure_tv).setOnClickListener(this)
        // This can run before contentView is assigned because it works on the inflated view field
        // directly.
        setWheelView()
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ScreenUtil.getScreenHeight(context) * 2 / 5
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.business_station_menu_popup_anim_bottom_style
        setBackgroundDrawable(ColorDrawable())
        setOutsideBackgroundAlpha(context, 1f, 0.8f) // 设置屏幕透明度
        // 设置默认透明隐藏状态
        setOnDismissListener(PopupWindow.OnDismissListener {
            setOutsideBackgroundAlpha(context, 0.8f, 1f) // 设置屏幕透明度
        })
    }

    /**   Function  :初始化滚动选择框    */
    private fun setWheelView() {
        // map keeps one entry per shop in the same order, which the index lookup in onClick relies
        // on. Names longer than 9 characters become their first 6 plus "...", so a 12-character
        // name shows as 9 characters. Names of up to 9 stay unchanged, and null or empty names
        // become "".
        val shopNames = shops.map {
            var shopName = it.shopName
            shopName = if (!TextUtils.isEmpty(shopName)) {
                if (shopName!!.length > 9) {
                    shopName.substring(0, 6) + "..."
                } else {
                    shopName
                }
            } else {
                ""
            }
            return@map shopName
        }
        val adapter = SelectAddressAdapter(shopNames)
        view.findViewById<WheelView>(R.id.popup_shop).adapter = adapter
        // Five rows of the wheel are visible at once.
        view.findViewById<WheelView>(R.id.popup_shop).visibleItems = 5
    }

    /**
     * 根据start与end 设置一个渐变的透明度
     * @param start 开始的透明度
     * * @param end 结束的透明度
     */
    private fun setOutsideBackgroundAlpha(context: Activity, start: Float, end: Float) {
        // Same fade as in the label popup: 300 ms from start to end on the activity window's
        // alpha.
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

    /**
     * One handler serves both buttons, chosen by view id. Any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.popup_address_cancel_tv -> this.dismiss()
            R.id.popup_address_sure_tv -> {
                //进行回调
                listener.onSelected(shops.get(view.findViewById<WheelView>(R.id.popup_shop).currentItem))
                this.dismiss()
            }
        }
    }

    /**   Function  :显示店铺选择popup   */
    fun show() {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    /**   Function  :店铺选择监听接口   */
    interface OnSelectShopListener {
        fun onSelected(shop: VRShopItem)
    }
}
