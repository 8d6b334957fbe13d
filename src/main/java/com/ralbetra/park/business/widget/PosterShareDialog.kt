/*
 * Builds a share sheet that docks at the bottom of the screen and offers WeChat, WeChat moments,
 * copy link, IM and make poster actions. builder() reads the isCallingCard, isWebShare,
 * isNeedTakeLook and isNewShare flags once, when it inflates the layout, so those flags must be
 * set before it is called. setImg, setUrl, shareListener, title, img and isCMSUrl are read only
 * when a button is clicked, so they can be set at any time before the click. Every button
 * dismisses the dialog after its action, and show, hide and isShowing do nothing or return false
 * until builder() has run.
 */
package com.ralbetra.park.business.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.utils.BitmapUtils
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.tools.WXUtils
import java.net.URLEncoder

/**
 * 制作海报 分享到 微信  微信朋友圈几个按钮
 */
class PosterShareDialog(private var context: Context) {

    /**
     * Read when a WeChat button is clicked; while it is null, the image-share buttons only dismiss
     * the dialog.
     */
    private var bitMap: Bitmap? = null

    private var dialog: Dialog? = null

    /**
     * Setting this after builder() does not change which rows are visible, but the WeChat button
     * still reads it at click time to choose the mini program share.
     */
    var isWebShare = false
    var isCallingCard = false
    var isNeedTakeLook = false
    var isNewShare = false
    var title = ""
    var img = ""
    var isCMSUrl = true

    @SuppressLint("InflateParams")
    fun builder(): PosterShareDialog {
        // The view is inflated with no parent, so its minimum width is set to the display width to
        // make the sheet span the screen.
        val view = LayoutInflater.from(context).inflate(R.layout.business_dialog_poster_share, null)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width
        view.minimumWidth = width
        view.findViewById<TextView>(R.id.screenShotWechatTV).setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
                // A listener takes over the WeChat button completely, so isWebShare and bitMap are
                // ignored whenever shareListener is set.
                if (shareListener != null) {
                    shareListener?.onShareWeiXin()
                } else {
                    if (isWebShare) {
                        shareMINI()
                    } else if (bitMap != null) {
                        // The two image buttons differ only in the first argument passed to
                        // shareImage: 1 here and 2 for the moments button.
                        WXUtils.create(context).shareImage(1, bitMap!!)
                    }
                }
                dialog?.dismiss()
            }
        })
        view.findViewById<TextView>(R.id.screenShotWechatLifeTV).setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
                if (bitMap != null) {
                    WXUtils.create(context).shareImage(2, bitMap!!)
                }
                dialog?.dismiss()
            }
        })
        view.findViewById<TextView>(R.id.screenShotUrlTV).setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
                // An empty or null url skips the copy step, and the dialog is still dismissed.
                if (!TextUtils.isEmpty(mUrl)) {
                    BitmapUtils.copyUrl(context, mUrl)
                }
                dialog?.dismiss()
            }

        })
        //发送到 IM
        view.findViewById<TextView>(R.id.share_im_tv).setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
                shareListener?.onShareIM()
                dialog?.dismiss()
            }

        })
        //制作海报
        view.findViewById<TextView>(R.id.share_make_tv).setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
                shareListener?.onShareMake()
                dialog?.dismiss()
            }

        })
        //名片隐藏复制链接
        if (isCallingCard) {
            view.findViewById<TextView>(R.id.screenShotUrlTV).visibility = View.GONE
            view.findViewById<View>(R.id.screenShotUrlTVLine).visibility = View.GONE
        }
        //小程序隐藏朋友圈一栏
        if (isWebShare) {
            view.findViewById<View>(R.id.shareLine).visibility = View.GONE
            view.findViewById<TextView>(R.id.screenShotWechatLifeTV).visibility = View.GONE
        }
        //隐藏掉朋友圈  复制链接  显示 IM 一栏
        if (isNeedTakeLook) {
            view.findViewById<TextView>(R.id.dialogShareTitleTV).text = "邀请带逛"
            view.findViewById<TextView>(R.id.screenShotWechatLifeTV).visibility = View.GONE
            view.findViewById<View>(R.id.shareLine).visibility = View.GONE
            view.findViewById<TextView>(R.id.screenShotUrlTV).visibility = View.GONE
            view.findViewById<View>(R.id.screenShotUrlTVLine).visibility = View.GONE
            view.findViewById<TextView>(R.id.share_im_tv).visibility = View.VISIBLE
            view.findViewById<View>(R.id.share_im_line).visibility = View.VISIBLE
        }
        //隐藏朋友圈 复制链接  显示 IM 和制作海报
        if (isNewShare) {
            view.findViewById<TextView>(R.id.screenShotWechatLifeTV).visibility = View.GONE
            view.findViewById<View>(R.id.shareLine).visibility = View.GONE
            view.findViewById<TextView>(R.id.screenShotUrlTV).visibility = View.GONE
            view.findViewById<View>(R.id.screenShotUrlTVLine).visibility = View.GONE
            view.findViewById<TextView>(R.id.share_im_tv).visibility = View.VISIBLE
            view.findViewById<View>(R.id.share_im_line).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.share_make_tv).visibility = View.VISIBLE
            view.findViewById<View>(R.id.share_make_line).visibility = View.VISIBLE
        }
        // Each builder() call creates a new Dialog and replaces this field, so show, hide and
        // isShowing act only on the most recent one.
        dialog = Dialog(context, R.style.Publicview_ActionSheetDialogStyle)
        dialog!!.setContentView(view)
        dialog!!.setCanceledOnTouchOutside(true)
        val dialogWindow = dialog!!.window
        if (dialogWindow != null) {
            // With bottom gravity and zero x and y offsets, the sheet sits flush against the
            // bottom edge.
            dialogWindow.setGravity(Gravity.BOTTOM)
            val lp = dialogWindow.attributes
            lp.x = 0 // 新位置X坐标
            lp.y = 0 // 新位置Y坐标
            dialogWindow.attributes = lp
        }
        return this
    }

    /**
     * 设置显示微信的bitmap
     */
    fun setImg(bitMap: Bitmap) {
        this.bitMap = bitMap
    }

    /**
     * 设置分享和复制用的url
     */
    private var mUrl: String? = null

    fun setUrl(url: String) {
        this.mUrl = url
    }

    fun show() {
        dialog?.show()
    }

    fun hide() {
        dialog?.dismiss()
    }

    fun isShowing(): Boolean {
        // Returns false before builder() has created the dialog.
        return dialog?.isShowing ?: false
    }

    private fun shareMINI() {
        if (isCMSUrl) {
            // The mini program path carries mUrl, URL-encoded, as its webUrl query value, so
            // characters such as ? and & in the page URL do not break the path.
            val url = "/pages/webView/index?webUrl=" + URLEncoder.encode(mUrl, "Utf-8")
            val images = SkipToVrWebUtil.getVrUrl("","","")
            // A non-empty img selects the share call that takes a thumbnail URL; otherwise a
            // bitmap decoded from the bundled default image resource is sent instead.
            if (!TextUtils.isEmpty(img)) {
                WXUtils(context).shareMiniProgramByUrl(
                    context,
                    images,
                    title,
                    "3D实景展示，手机逛遍家居卖场！",
                    img,
                    url
                )
            } else {
                WXUtils(context).shareMiniProgram(
                    context,
                    images,
                    title,
                    "3D实景展示，手机逛遍家居卖场！",
                    BitmapUtils.getBitmapByResId(context, R.mipmap.business_web_share_default_img),
                    url
                )
            }
        } else {
            // When isCMSUrl is false, the page is shared as a plain webpage instead, and a null
            // url becomes an empty string.
            WXUtils(context).shareWebpageToSession(
                context,
                mUrl ?: "", title, "3D实景展示，手机逛遍家居卖场！", "", ""
            );
        }
    }

    /**
     * While this is null, the IM and make-poster buttons only dismiss the dialog, and the WeChat
     * button falls back to the built-in share.
     */
    var shareListener: OnShareListener? = null

    interface OnShareListener {

        //分享到微信
        fun onShareWeiXin()

        //发送到IM
        fun onShareIM()

        //发送到制作海报
        fun onShareMake()


    }
}
