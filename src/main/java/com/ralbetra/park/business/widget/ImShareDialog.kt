/*
 * Shows a centered, non-cancelable confirmation dialog with a user name, a shop name and a
 * circular avatar. The view is inflated at construction, and create() fills it and builds the
 * Dialog on the first show(); later show() calls reuse that Dialog. Both buttons dismiss the
 * dialog first and then notify the listener: cancel through onShareCancel and confirm through
 * onShareClick.
 */
package com.ralbetra.park.business.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.publicview.utils.GlideImageLoader

/**
 * 描述:打开im之前的小弹窗
 */
class ImShareDialog(private var activity: Activity, private var userName: String, private var userHeadUrl: String, private var shopName: String) {
    private var mDialog: Dialog? = null
    private val mView = LayoutInflater.from(activity).inflate(R.layout.business_layout_dialog_im_share, null)

    var listener: OnIMShareListener? = null

    private fun create(): Dialog? {
        mDialog = Dialog(activity, com.ralbetra.park.publicview.R.style.PublicviewDialogTheme)

        //用户名nameView
        val nameView = mView.findViewById<TextView>(R.id.im_name_tv)
        nameView.text = userName
        //门店名shopView
        val shopView = mView.findViewById<TextView>(R.id.im_shop_tv)
        shopView.text = shopName
        //头像headView
        GlideImageLoader().loadCircle(activity, userHeadUrl,mView.findViewById<ImageView>(R.id.im_head_iv),R.mipmap.business_my_head)

        //取消按钮
        val cancelData = mView.findViewById<TextView>(R.id.tv_dialog_cancelbtn)
        cancelData.setOnClickListener {
            mDialog?.dismiss()
            listener?.onShareCancel()
        }

        //确定按钮
        val mSure = mView.findViewById<TextView>(R.id.tv_dialog_surebtn)
        mSure.setOnClickListener {
            mDialog?.dismiss()
            listener?.onShareClick()
        }

        //设置内容
        mDialog?.setContentView(mView)
        // With cancelable set to false, neither the back key nor an outside touch closes the
        // dialog, so the user closes it only through the two buttons.
        mDialog?.setCancelable(false)

        //获取dialog的window对象,方便设置dialog的位置和大小
        val dialogWindow = mDialog?.window
        val params = dialogWindow!!.attributes
        //修改dialog显示位置的y坐标
        params.y = 0
        params.gravity = Gravity.CENTER
        dialogWindow.attributes = params
        return mDialog
    }

    /**
     * The Dialog is returned so callers can work with it directly; it is non-null once create()
     * has run.
     */
    fun show(): Dialog? {
        if (mDialog == null) {
            create()
        }
        mDialog?.show()
        return mDialog
    }

    interface OnIMShareListener {
        fun onShareClick()
        fun onShareCancel()
    }
}
