/*
 * Builds and controls a centred share dialog for a screenshot. builder() inflates the layout,
 * wires each button and applies the mode flags, and show(), hide() and isShowing() then act on the
 * Dialog it created. The mode flags must be set before builder(), because that is the only place
 * they are read. The two share buttons report through listener when one is set, and otherwise
 * share the stored bitmap directly. The poster, card, video and download buttons report through
 * makeListener, and every button's onClick ends by dismissing the dialog.
 */
package com.ralbetra.park.business.widget

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.utils.BitmapUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.tools.WXUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

class ScreenShotDialog {

    /**
     * Used for inflating, window metrics, sharing, copying and toasts; the video button casts it
     * to Activity, so that button only works when an Activity was passed in.
     */
    private var context: Context

    private var dialog: Dialog? = null

    /**
     * Set by setImg; the two share buttons use it only when listener is null.
     */
    private var bitMap: Bitmap? = null

    /**
     * These views stay null until builder() runs, and setImg and setDialogTitle skip their view
     * updates while they are null.
     */
    private var imgView: ImageView? = null
    private var titleTV1: TextView? = null
    private var titleTV2: TextView? = null

    /**
     * Null unless setUrl was called; the url button copies it only when it is non-empty.
     */
    private var mUrl: String? = null

    /**
     * When set, this takes over both share buttons so the dialog shares nothing itself, and it is
     * also told about url clicks with SHARE_URL.
     */
    var listener: OnScreenShotDialogListener? = null

    var makeListener: OnScreenShotDialogMakeListener? = null

    /**
     * These mode flags are read only inside builder(), so changing them afterwards does not affect
     * the built view.
     */
    var isShopMode: Boolean = false

    var isGoodsMode: Boolean = false

    var isCallingCardMode: Boolean = false

    constructor(context: Context) {
        this.context = context
    }

    /**
     * Must run before show(). Each call inflates a new view and replaces dialog, so a dialog built
     * earlier can no longer be shown or hidden through this object.
     */
    fun builder(): ScreenShotDialog {
        // 获取Dialog布局
        val view = LayoutInflater.from(context).inflate(R.layout.business_dialog_screen_shot, null)
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = manager.defaultDisplay
        // Makes the content at least as wide as the default display, in pixels.
        view.minimumWidth = display.width

        // 获取自定义Dialog布局中的控件
        imgView = view.findViewById(R.id.screenShotIV) as ImageView

        titleTV1 = view.findViewById(R.id.screenShotTitle1TV) as TextView
        titleTV2 = view.findViewById(R.id.screenShotTitle3TV) as TextView
        var wechatTV: TextView = view.findViewById(R.id.screenShotWechatTV) as TextView
        wechatTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The listener takes priority, so with a listener set the bitmap is never shared
                // here even if setImg was called; with neither a listener nor a bitmap, the click
                // only dismisses.
                if (listener != null) {
                    if (listener != null) {
                        listener!!.onShare(ScreenShotDialog.SHARE_WE_CHAT_FRIEND)
                    }
                } else if (bitMap != null) {
                    WXUtils.create(context).shareImage(1, bitMap!!)


                }

                if (dialog != null) {
                    dialog!!.dismiss()
                }

            }
        })
        var wechatLifeTV: TextView = view.findViewById(R.id.screenShotWechatLifeTV) as TextView
        wechatLifeTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                if (listener != null) {
                    if (listener != null) {
                        listener!!.onShare(ScreenShotDialog.SHARE_WE_CHAT_LIFE)
                    }
                } else if (bitMap != null) {
                    WXUtils.create(context).shareImage(2, bitMap!!)

                }

                if (dialog != null) {
                    dialog!!.dismiss()
                }

            }
        })

        var urlTV: TextView = view.findViewById(R.id.screenShotUrlTV) as TextView
        urlTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Copies the url whenever one was set, whether or not a listener exists; any
                // listener is then notified as well.
                if (!TextUtils.isEmpty(mUrl)) {
                    BitmapUtils.copyUrl(context, mUrl)
                }

                if (listener != null) {
                    listener!!.onShare(ScreenShotDialog.SHARE_URL)
                }

                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }

        })

        var closeIV: ImageView = view.findViewById(R.id.screenShotCloseIV) as ImageView
        closeIV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
        })

        var posterIV = view.findViewById(R.id.screenShotMakePosterIV) as TextView
        posterIV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (makeListener != null)
                    makeListener!!.onMakePosterClick()
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
        })
        var cardIV = view.findViewById(R.id.screenShotMakeCardIV) as TextView
        cardIV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (makeListener != null)
                    makeListener!!.onMakeCardClick()
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
        })

        var videoIV = view.findViewById(R.id.screenShotMakeVideoIV) as TextView
        videoIV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // onMakeVideoClick fires only if WRITE_EXTERNAL_STORAGE is granted; a denial shows
                // a toast asking the user to enable it in settings. The dialog is dismissed right
                // after subscribing, whatever the outcome.
                var rxPermissions = RxPermissions(context as Activity)
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(object : Consumer<Boolean> {
                    override fun accept(isPermiss: Boolean?) {
                        if (isPermiss!!) {
                            if (makeListener != null)
                                makeListener!!.onMakeVideoClick()
                        } else {
                            ToastUtil.showSuccessToast("您没有授权相关权限，请在设置中打开授权", context)
                        }
                    }

                })

                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
        })

        var downloadImgIV = view.findViewById(R.id.screenShotDownloadImgIV) as TextView
        downloadImgIV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (makeListener != null)
                    makeListener!!.onDownloadImgClick()
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
        })

        //拥有自己的名片的分享，分享的文案不一样
        if (isCallingCardMode) {
            // The mode blocks run in the order card, shop, goods, so when several flags are true
            // the last one's titles win. For example, with card and goods both true the goods
            // title shows, and the link row that card mode hid stays hidden.
            titleTV1!!.text = "「我的名片」换种方式分享"
            titleTV2!!.text = "分享至"
            imgView!!.visibility = View.GONE
            //隐藏视频
            videoIV.visibility = View.GONE
            view.findViewById<View>(R.id.screenShotMakeVideoLine).visibility = View.GONE
            //隐藏链接
            urlTV.visibility = View.GONE
            view.findViewById<View>(R.id.screenShotUrlTVLine).visibility = View.GONE
            view.findViewById<View>(R.id.screenShotMakeLL).visibility = View.VISIBLE
        }

        // Unlike card mode, shop mode leaves the url row visible.
        if (isShopMode) {
            titleTV1!!.text = "分享店铺海报"
            titleTV2!!.text = "分享至"
            imgView!!.visibility = View.GONE
            view.findViewById<View>(R.id.screenShotMakeLL).visibility = View.VISIBLE
            videoIV.visibility = View.GONE
            view.findViewById<View>(R.id.screenShotMakeVideoLine).visibility = View.GONE

        }

        // Goods mode changes the same views as shop mode and differs only in the title.
        if (isGoodsMode) {
            titleTV1!!.text = "分享商品海报"
            titleTV2!!.text = "分享至"
            imgView!!.visibility = View.GONE
            view.findViewById<View>(R.id.screenShotMakeLL).visibility = View.VISIBLE
            videoIV.visibility = View.GONE
            view.findViewById<View>(R.id.screenShotMakeVideoLine).visibility = View.GONE

        }

        dialog = Dialog(context, R.style.Publicview_ActionSheetDialogStyle)
        dialog?.setContentView(view)
        // Only touches outside the dialog are ignored; a back press can still cancel it.
        dialog?.setCanceledOnTouchOutside(false)
        val dialogWindow = dialog?.window
        if (dialogWindow != null) {
            // Centre gravity with zero offsets keeps the dialog in the middle of the screen.
            dialogWindow.setGravity(Gravity.CENTER)
            val lp = dialogWindow.attributes
            lp.x = 0 // 新位置X坐标
            lp.y = 0 // 新位置Y坐标
            dialogWindow.attributes = lp
        }

        return this
    }

    /**
     * Stores the bitmap for sharing even before builder(). It is displayed only if imgView already
     * exists, because builder() does not apply a bitmap stored earlier to the new view.
     */
    fun setImg(bitMap: Bitmap) {
        this.bitMap = bitMap
        if (imgView != null) {
            imgView!!.setImageBitmap(bitMap)
        }

    }

    /**
     * A null or empty title leaves that line's current text, so one line can be changed alone.
     * Call this after builder() so it overrides the mode titles.
     */
    fun setDialogTitle(title1: String?, title2: String?) {
        if (!TextUtils.isEmpty(title1) && titleTV1 != null) {
            titleTV1!!.text = title1
        }
        if (!TextUtils.isEmpty(title2) && titleTV2 != null) {
            titleTV2!!.text = title2
        }
    }


    /**
     * mUrl is read when the url button is clicked, so this can be called at any point before that
     * click.
     */
    fun setUrl(url: String) {
        this.mUrl = url

    }


    /**
     * Does nothing if builder() was never called.
     */
    fun show() {
        dialog?.show()
    }

    fun hide() {
        dialog?.dismiss()
    }

    fun isShowing(): Boolean {
        // Reports false when no dialog has been built.
        return dialog?.isShowing ?: false
    }

    interface OnScreenShotDialogListener {
        /**
         * type is one of the companion constants.
         */
        fun onShare(type: Int)

    }

    companion object {
        /**
         * These are the values passed to OnScreenShotDialogListener.onShare.
         */
        const val SHARE_URL: Int = 2
        const val SHARE_WE_CHAT_FRIEND = 0
        const val SHARE_WE_CHAT_LIFE = 1
    }


    /**
     * onMakeVideoClick is only reached after the storage permission is granted.
     */
    interface OnScreenShotDialogMakeListener {

        fun onMakePosterClick()//生成海报

        fun onMakeCardClick()//生成名片

        fun onMakeVideoClick()//生成视频

        fun onDownloadImgClick()//下载图片
    }

}
