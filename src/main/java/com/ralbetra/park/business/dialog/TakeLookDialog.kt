/*
 * Shows a centred card dialog with a user's avatar, a shop image, a name and address, up to three
 * coloured labels, a confirm button and two close controls. The constructor only records the
 * context and default display. builder() then inflates the layout, creates the Dialog, binds the
 * view fields and wires the click handlers, so it must run before setData, show, hide or the other
 * setters touch the lateinit fields. setData fills the views from a ParamsBean and passes its
 * labels to showLabel, which sets visibility by label count and asks showTextColor to style each
 * label. The confirm and close controls dismiss the dialog and report the choice through
 * TakeLookListener.
 */
package com.ralbetra.park.business.dialog

import android.app.Dialog
import android.content.Context
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.Label
import com.ralbetra.park.business.data.bean.ParamsBean
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader

class TakeLookDialog(context: Context) {
    lateinit var mContext: Context
    lateinit var display: Display
    lateinit var dialog: Dialog
    lateinit var ivCard: ImageView
    lateinit var tvTakeLook: TextView
    lateinit var tvCancle: TextView
    lateinit var ivClose: ImageView
    lateinit var ivHead: ImageView
    lateinit var userName: TextView
    lateinit var tvName: TextView
    lateinit var tvShopName: TextView
    lateinit var tvShopAddress: TextView
    lateinit var tvlabel1: TextView
    lateinit var tvlabel2: TextView
    lateinit var tvlabel3: TextView
    /**
     * Assigned only through setTakeLookListener and read by the click handlers, so it should be
     * set before the dialog is shown; reading an unassigned lateinit property throws.
     */
    lateinit var mTakeLookListener: TakeLookListener

    init {
        mContext = context
        val windowManager = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Kept so builder() can size the inflated view to the display width.
        display = windowManager.defaultDisplay
    }

    fun builder(): TakeLookDialog {
        val view = LayoutInflater.from(mContext).inflate(
                R.layout.business_takelook_crad, null)
        // Gives the root view a minimum width equal to the display width, so the card is laid out
        // across the screen.
        view.minimumWidth = display.width

        dialog = Dialog(mContext, R.style.Publicview_ActionSheetDialogStyle)
        dialog.setContentView(view)
        // Outside taps are ignored by default; setCanceledOnTouchOutside can change this after
        // builder() returns.
        dialog.setCanceledOnTouchOutside(false)

        val dialogWindow = dialog.window
        dialogWindow!!.setGravity(Gravity.CENTER)
        val lp = dialogWindow.attributes
        // Zero offsets keep the window exactly at the centre chosen by the gravity above.
        lp.x = 0
        lp.y = 0
        dialogWindow.attributes = lp


        ivClose = view.findViewById(R.id.iv_close)
        tvCancle = view.findViewById(R.id.tv_cancle)
        ivHead = view.findViewById(R.id.my_head_iv)
        ivCard = view.findViewById(R.id.iv_card)
        userName = view.findViewById(R.id.tv_user_name)
        tvName = view.findViewById(R.id.tv_name)
        tvShopName = view.findViewById(R.id.tv_name_right)
        tvShopAddress = view.findViewById(R.id.tv_shop_distacne)
        tvlabel1 = view.findViewById(R.id.tv_label1)
        tvlabel2 = view.findViewById(R.id.tv_label2)
        tvlabel3 = view.findViewById(R.id.tv_label3)
        tvTakeLook = view.findViewById(R.id.tv_takelook)

        // The close icon and the cancel text both dismiss first and then report onCancel; only
        // tvTakeLook reports onClick.
        ivClose.setOnClickListener {
            dialog.dismiss()
            if (mTakeLookListener != null) {
                mTakeLookListener.onCancel()
            }
        }
        tvCancle.setOnClickListener {
            dialog.dismiss()
            if (mTakeLookListener != null) {
                mTakeLookListener.onCancel()
            }
        }
        tvTakeLook.setOnClickListener {
            dialog.dismiss()
            if (mTakeLookListener != null) {
                mTakeLookListener.onClick()
            }
        }

        // Returns the same instance so the setters and show() can be chained after building.
        return this
    }

    fun setData(bean: ParamsBean) {
        val imageLoader = GlideImageLoader()
        // Two separate loader calls: the avatar URL goes into ivHead and the shop image URL into
        // ivCard, each with a mipmap resource from this module.
        imageLoader.loadCircle(mContext, bean.avatarUrl, ivHead, R.mipmap.business_my_head)

        val imageLoader2 = GlideImageLoader()
        imageLoader2.loadCenterCrop(mContext, bean.imgUrl, ivCard, R.mipmap.business_mrt_list_shop)

        userName.text = bean.username
        tvName.text = bean.shopName
        tvShopAddress.text = bean.address

        val labels = bean.labels
        // A null label list leaves the three label views as they are. A longer list, for example
        // five labels, is cut to its first three before showLabel runs.
        if (labels != null) {
            if (labels.size > 3) {
                showLabel(mContext, tvlabel1, tvlabel2, tvlabel3, labels.subList(0, 3))
            } else {
                showLabel(mContext, tvlabel1, tvlabel2, tvlabel3, bean.labels!!)
            }
        }
    }

    /**
     * Acts on the dialog that builder() creates, so it must be called after builder().
     */
    fun setCancelable(cancel: Boolean): TakeLookDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): TakeLookDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun show() {
        dialog.show()
    }

    fun hide() {
        dialog.dismiss()
    }

    fun isShowing(): Boolean {
        return if (dialog != null) dialog.isShowing else false
    }

    fun setTakeLookListener(takeLookListener: TakeLookListener) {
        mTakeLookListener = takeLookListener
    }


    interface TakeLookListener {
        fun onClick()
        fun onCancel()
    }


    /**
     * Shows one view per label, up to three, and hides the rest. For example, two labels make
     * label1 and label2 VISIBLE with their names and set label3 to GONE. An empty list matches
     * none of the counts, so visibility and text stay unchanged. The subList trim repeats the
     * caller's, so this method also limits itself to three labels when called on its own.
     */
    private fun showLabel(context: Context?, tv_label1: TextView, tv_label2: TextView, tv_label3: TextView, labels: List<Label>?) {
        var labels = labels
        if (context == null) {
            return
        }
        if (labels == null) {
            return
        }
        var labelcount = labels.size
        if (labelcount > 3) {
            labels = labels.subList(0, 3)
            labelcount = labels.size
        }
        if (labelcount == 1) {
            tv_label1.visibility = View.VISIBLE
            tv_label2.visibility = View.GONE
            tv_label3.visibility = View.GONE
            // Each name goes through TextHandleUtils.abbreviate5 before display, and the view is
            // then styled by that label's type.
            tv_label1.text = TextHandleUtils.abbreviate5(labels[0].labelName)
            showTextColor(context, labels[0].labelType, tv_label1)
        }
        if (labelcount == 2) {
            tv_label1.visibility = View.VISIBLE
            tv_label2.visibility = View.VISIBLE
            tv_label3.visibility = View.GONE
            tv_label1.text = TextHandleUtils.abbreviate5(labels[0].labelName)
            tv_label2.text = TextHandleUtils.abbreviate5(labels[1].labelName)
            showTextColor(context, labels[0].labelType, tv_label1)
            showTextColor(context, labels[1].labelType, tv_label2)
        }
        if (labelcount == 3) {
            tv_label1.visibility = View.VISIBLE
            tv_label2.visibility = View.VISIBLE
            tv_label3.visibility = View.VISIBLE
            tv_label1.text = TextHandleUtils.abbreviate5(labels[0].labelName)
            tv_label2.text = TextHandleUtils.abbreviate5(labels[1].labelName)
            tv_label3.text = TextHandleUtils.abbreviate5(labels[2].labelName)
            showTextColor(context, labels[0].labelType, tv_label1)
            showTextColor(context, labels[1].labelType, tv_label2)
            showTextColor(context, labels[2].labelType, tv_label3)
        }
    }

    /**
     * Maps a labelType to a text colour and a background drawable. Types 2 and 3 each get their
     * own pair, and any other value, for example 0 or 1, falls to the else branch.
     */
    private fun showTextColor(context: Context?, type: Int, tvLable: TextView) {
        if (context == null) {
            return
        }

        when (type) {
            2 -> {
                tvLable.setTextColor(context.resources.getColor(R.color.business_color_879BB2))
                tvLable.setBackgroundResource(R.drawable.business_shape_label2_bg)
            }
            3 -> {
                tvLable.setTextColor(context.resources.getColor(R.color.business_color_C0A570))
                tvLable.setBackgroundResource(R.drawable.business_shape_label1_bg)
            }
            else -> {
                tvLable.setTextColor(context.resources.getColor(R.color.business_color_FF5F47))
                tvLable.setBackgroundResource(R.drawable.business_shape_label3_bg)
            }
        }
    }


}
