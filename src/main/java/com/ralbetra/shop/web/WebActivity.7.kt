package com.ralbetra.shop.web

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.manager.ScreenShotListenManager
import com.ralbetra.park.business.utils.BitmapUtils
import com.ralbetra.park.business.utils.RoundTransform
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.park.business.widget.ScreenShotDialog
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.webview.CommonWebView
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.view.PermissionDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xys.libzxing.zxing.encoding.EncodingUtils

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {

    companion object {
        const val REQUEST_CODE_1 = 10001
        const val REQUEST_CODE_2 = 10002
        const val REQUEST_CODE_3 = 10003
        const val REQUEST_CODE_5 = 10005

        const val EXTRA_URL = "URL"
        const val EXTRA_ROOM_ID = "roomId"

        const val EXTRA_IS_B = "isB"
    }

    interface OnRequestPosterListener {
        fun onFailure()

        fun onSuccess(shopInfo: ShopInfoBean?, goodsInfo: GoodsInfoBean?)
    }

    private var webView: CommonWebView? = null

    private var screenShotListenManager: ScreenShotListenManager? = null

    private var screenShotDialog: ScreenShotDialog? = null

    private var vrJsInterface: WebVRJSInterface? = null

    private var currentType: Int = 0

    private var mediaPlayer: MediaPlayer? = null

    private var pageUrl: String? = null

    private var extraVideoList: String? = null

    private var shopUniqueId: String? = null

    fun fillPosterView(goodsInfo: GoodsInfoBean) {
        // The let here is not null-safe, so the block also runs when the value is null;
        // TextUtils.isEmpty treats null as empty and the view is hidden.
        goodsInfo.tagInfo?.goodsInfo?.goodsName.let {
            if (!TextUtils.isEmpty(it))
                posterGoodsNameTV3.text = it
            else {
                posterGoodsNameTV3.visibility = View.GONE
            }
        }

        goodsInfo.tagInfo?.shopName.let {
            if (!TextUtils.isEmpty(it))
                posterShopNameTV3.text = it
            else
                posterShopNameTV3.visibility = View.GONE
        }

        goodsInfo.tagInfo?.shopCategory.let {
            if (!TextUtils.isEmpty(it))
                posterShopTypeTV3.text = it
            else
                posterShopTypeTV3.visibility = View.GONE
        }

        val goodsDiscountPrice = goodsInfo.tagInfo?.goodsInfo?.goodsDiscountPrice
        val goodsPrice = goodsInfo.tagInfo?.goodsInfo?.goodsPrice

        // With only a price of "99", it goes in the discount slot and the struck-through slot
        // keeps its layout text. With "79" and "99", "79" is main and "99" is struck through. With
        // both empty, all three price views are hidden.
        if (TextUtils.isEmpty(goodsDiscountPrice) && TextUtils.isEmpty(goodsPrice)) {
            posterGoodsDiscountTV3.visibility = View.GONE
            posterGoodsMoneyTV3.visibility = View.GONE
            posterDiscountTV3.visibility = View.GONE
        } else {
            if (!TextUtils.isEmpty(goodsDiscountPrice)) {
                posterGoodsDiscountTV3.text = goodsDiscountPrice.toString()
                if (!TextUtils.isEmpty(goodsPrice))
                    posterGoodsMoneyTV3.text = TextChangeUtils.deleteLineText(goodsPrice.toString())
            } else {
                if (!TextUtils.isEmpty(goodsPrice)) {
                    posterGoodsDiscountTV3.text = goodsPrice.toString()
                }
            }
        }

        goodsInfo.tagInfo?.goodsInfo?.goodsDesc.let {
            if (!TextUtils.isEmpty(it))
                posterGoodsDetailsTV3.text = it
            else
                posterGoodsDetailsTV3.visibility = View.GONE
        }

        goodsInfo.guideName.let {
            if (!TextUtils.isEmpty(it))
                posterManNameTV3.text = it
            else
                posterManNameTV3.visibility = View.GONE
        }

        val mallName = goodsInfo.tagInfo?.mallName
        val shopName = goodsInfo.tagInfo?.shopName
        // With mallName "A" and shopName "B" this shows "[A]B". If either is empty the label is
        // hidden rather than half-filled.
        if (!TextUtils.isEmpty(mallName) && !TextUtils.isEmpty(shopName))
            callingCFLabel2TV3.text = "[$mallName]$shopName"
        else
            callingCFLabel2TV3.visibility = View.GONE

        GlideImageLoader().loadCircle(this@WebActivity, goodsInfo.avatarUrl, posterHeardIV3, R.mipmap.business_my_head)
        Glide.with(this).load(goodsInfo.shopMiniProgramCode)
                .apply(RequestOptions().k().a(RoundTransform()))
                .into(callingCFqrCodeIV3)

        GlideImageLoader().loadCenterCrop(this@WebActivity, goodsInfo.tagInfo?.tagImgUrl, callingCFImgIV3, R.mipmap.business_mrt_list_goods)

    }

    /**
     *  请求海报数据
     */
    fun requestPoster(resId: Int, id: String, listener: OnRequestPosterListener) {
        // A resId of 1 uses requestPoster with 201, and 3 uses requestPosterAsync with 202. Any
        // other value sends nothing, so the listener is never called.
        if (resId == 1) {
            presenter.requestPoster(201, id, listener)
        } else if (resId == 3) {
            presenter.requestPosterAsync(202, id, listener)
        }
    }

    /**
     * 将生成的海报保存到相册
     */
    @SuppressLint("CheckResult")
    fun saveShareImage(resId: Int) {
        // A resId of 1 saves the callingCFShareCV2 layout; every other value saves
        // callingCFShareCV3.
        val callingCFShareCV = when (resId) {
            1 -> callingCFShareCV2
            else -> callingCFShareCV3
        }
        val rxPermissions = RxPermissions(this@WebActivity)
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
            if (it) {
                // Saving the image runs off the main thread. The path comes back through mHandler
                // as what 0 with key "path", so the follow-up runs on the handler's thread.
                Thread(object : Runnable {
                    override fun run() {
                        // A millisecond timestamp keeps each saved file name distinct.
                        val imagePath = BitmapUtils.saveImgToLocal(BitmapUtils.loadBitmapFromView(callingCFShareCV), "HaiLi_img_${System.currentTimeMillis()}.jpg")
                        val message = Message()
                        message.what = 0
                        val bundle = Bundle()
                        bundle.putString("path", imagePath)
                        message.data = bundle
                        mHandler.sendMessage(message)
                    }

                }).start()
            } else {
                ToastUtil.showSuccessToast("您没有授权相关权限，请在设置中打开授权", this@WebActivity)
            }
        }
    }

    private fun initScreenShot() {
        screenShotDialog = ScreenShotDialog(this@WebActivity).builder()
        // shotImg is sized to the full screen so a captured screenshot is shown at screen size.
        val lp = shotImg.layoutParams
        lp.height = ScreenUtil.getScreenHeight(this@WebActivity)
        lp.width = ScreenUtil.getScreenWidth(this@WebActivity)
        shotImg.layoutParams = lp
        screenShotListenManager = ScreenShotListenManager.newInstance(this@WebActivity)
        screenShotListenManager?.mListener = object : ScreenShotListenManager.OnScreenShotListener {

            override fun onShot(imagePath: String, bitMap: Bitmap) {

                shotImg.setImageBitmap(bitMap) // 显示截屏的图片
                // This requires webView to be set before the first screenshot arrives.
                webView!!.loadUrl("javascript:setCurrentView()")

            }
        }

        screenShotListenManager?.startListener() // 开始监听截屏

        // The gallery permission is asked for only when a shop id is present.
        if (!TextUtils.isEmpty(shopUniqueId)) requestGalleryPermission()
    }

    @SuppressLint("CheckResult")
    private fun requestGalleryPermission() {
        val rxPermissions = RxPermissions(this)
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val permissionDialog = PermissionDialog(this)
            permissionDialog.setDialogTitle("“海狸逛逛”需要访问您的相册权限")
            permissionDialog.setDialogContent("海狸逛逛需要访问您的相册，以便帮您实现上传头像或保存图片等服务")
            permissionDialog.setRemindListener(object : PermissionDialog.OnRemindListener {
                override fun onNotAgree() {
                    RxPermissions(this@WebActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                        if (it) {
                            RxPermissions(this@WebActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                                if (!it) ToastUtil.showSuccessToast("您没有授权相关权限，请在设置中打开授权", this@WebActivity)
                            }

                        }
                    }

                }

                override fun onAgree() {

                }

            })
            permissionDialog.show()
        }
    }

    /**
     * 显示二维码
     */
    fun showVrQrCode(deviceId: String?) {
        // A null deviceId is passed as an empty string.
        val qRStr = SkipToVrWebUtil.getVrUrl(shopUniqueId, "", deviceId ?: "")
        val mQrCode = EncodingUtils.createQRCode(qRStr, 300, 300, null)
        shotQRCodeImg.setImageBitmap(mQrCode)

        // The QR bitmap is set before screenShotLL is captured, so the dialog gets the view after
        // the new code is in place.
        screenShotDialog?.let {
            it.setUrl(qRStr)
        }
        screenShotDialog?.let {
            it.setImg(BitmapUtils.loadBitmapFromView(screenShotLL))
        }
        screenShotDialog?.show()
    }

    /**
     *  播放效果音
     */
    fun playMusic() {
        // The player is created once and reused until releaseMusic clears it.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this@WebActivity, R.raw.dudu2)
        }
        // Restarting on completion makes the sound loop until releaseMusic is called.
        mediaPlayer?.setOnCompletionListener {
            mediaPlayer?.start()
        }
        mediaPlayer?.start()
    }

    /**
     *  关闭效果音
     */
    fun releaseMusic() {
        try {
            mediaPlayer?.pause()
            mediaPlayer?.stop()
            mediaPlayer?.release()
            // Clearing the reference makes the next playMusic create a new player instead of using
            // a released one.
            mediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     *  请求VR数据
     */
    fun requestVrData() {
        // The 3000 request is sent only when a shop id is present.
        if(!TextUtils.isEmpty(shopUniqueId)) presenter.sendText(3000, shopUniqueId!!)
    }
}
