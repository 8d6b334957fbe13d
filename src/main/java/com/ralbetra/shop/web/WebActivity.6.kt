package com.ralbetra.shop.web

import android.Manifest
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.utils.RoundTransform
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.webview.CommonWebView
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.shop.R
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import io.rong.calllib.RongCallClient
import org.json.JSONObject

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {



    companion object {

        const val REQUEST_CODE_1 = 10001
        const val REQUEST_CODE_2 = 10002

        const val REQUEST_CODE_3 = 10003

        const val REQUEST_CODE_4 = 10004
        const val REQUEST_CODE_5 = 10005


        const val LOGIN_REQUEST_CODE = 111

        const val EXTRA_URL = "URL"

        const val EXTRA_NEED_TITLE_BAR = "need_titleBar"


        const val EXTRA_ID = "id"

        // 门店id
        const val EXTRA_SHOP_ID = "shop_id"
        const val EXTRA_REAL_TIME_ID = "realTimeId"
        const val EXTRA_CUSTOMER_HEAD_IMAGE = "customerHeadImage"
        const val EXTRA_CUSTOMER_IDENTITY = "customerIdentity"
        const val EXTRA_CUSTOMER_NICKNAME = "customerNickname"
        const val EXTRA_CUSTOMER_ACCID = "customerAccid"
        const val EXTRA_VIRTUAL_ACCOUNT = "virtualAccount"
        const val EXTRA_ROOM_ID = "roomId"

        // 标识是 B 端还是 C 端
        const val EXTRA_IS_B = "isB"
        const val EXTRA_TID = "tid"

        const val EXTRA_HIDE_RIGHT_TITLE = "hideRightTitle"
    }


    private lateinit var webView: CommonWebView
    private lateinit var mVrJsInterface: WebVRJSInterface

    private lateinit var jsInterface: WebJSInterface
    private var extraFlag: Boolean = false
    private var isAnswerLoaded: Boolean = false
    private var cameraSwitched: Boolean = false
    private var currentUrl2: String? = null
    private var confirmDialogBuilder: CommonDialog.Builder? = null
    private var cancelDialogBuilder: CommonDialog.Builder? = null
    private var closeVideoDialog: CommonDialog.Builder? = null
    private var exitDialogBuilder: CommonDialog.Builder? = null


    /**
     * isRemote picks the layout, not the stream: false gives the small floating window in
     * takeLookView, true gives full screen in videoFF. startVrVideo passes the local surface with
     * true, so full screen can show either stream.
     */
    fun setVideoView(videoView: SurfaceView?, isRemote: Boolean) {
        // Both containers are emptied first. A SurfaceView still attached to one parent cannot be
        // added to another, so this clearing lets the same surface move between the window and
        // full screen. It also leaves at most one video view on screen.
        if (findViewById<FrameLayout>(R.id.videoFF).getChildCount() > 0) {
            findViewById<FrameLayout>(R.id.videoFF).removeAllViews()
        }
        if (findViewById<FrameLayout>(R.id.takeLookView).getChildCount() > 0) {
            findViewById<FrameLayout>(R.id.takeLookView).removeAllViews()
        }
        if (videoView != null) {
            // small floating window in the top right corner; tapping it switches to full screen
            if (!isRemote) {
                findViewById<FrameLayout>(R.id.takeLookView).setVisibility(View.VISIBLE)
                // The floating window is 93x201 dp, with a 44 dp top margin and a 10 dp right
                // margin.
                val layoutParams1 = FrameLayout.LayoutParams(
                    ScreenUtil.dp2px(this, 93f),
                    ScreenUtil.dp2px(this, 201f)
                )
                layoutParams1.setMargins(
                    0,
                    ScreenUtil.dp2px(this, 44f),
                    ScreenUtil.dp2px(this, 10f),
                    0
                )
                layoutParams1.gravity = Gravity.RIGHT
                videoView.setLayoutParams(layoutParams1)

                // Tapping the window calls this method again with isRemote = true, which moves a
                // surface to full screen. With a title bar the local camera goes full screen and
                // the close controls are shown. Without one, the remote stream goes full screen.
                videoView.setOnClickListener {
                    setTakeLookView(true)
                    if (isNeedTitleBar) {
                        setVideoView(mVrJsInterface.getLocalSurface(), true)
                        findViewById<FrameLayout>(R.id.vrCloseTakeLookFL).setVisibility(View.VISIBLE)
                        findViewById<FrameLayout>(R.id.vrVideoCloseFL).setVisibility(View.VISIBLE)
                    } else {
                        setVideoView(mVrJsInterface.getRemoteSurface(), true)
                    }
                }
                findViewById<FrameLayout>(R.id.takeLookView).addView(videoView)
            } else {
                findViewById<FrameLayout>(R.id.takeLookView).setVisibility(View.GONE)
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                videoView.setLayoutParams(layoutParams)
                findViewById<FrameLayout>(R.id.videoFF).addView(videoView)
            }
        }
    }

    fun clearVideoViews() {
        if (findViewById<FrameLayout>(R.id.videoFF).getChildCount() > 0) {
            findViewById<FrameLayout>(R.id.videoFF).removeAllViews()
        }
        if (findViewById<FrameLayout>(R.id.takeLookView).getChildCount() > 0) {
            findViewById<FrameLayout>(R.id.takeLookView).removeAllViews()
        }
    }

    fun showVideoLiveDialog() {
        if (confirmDialogBuilder == null) {
            // The builder is created once and reused on later calls. Its listeners read
            // mVrJsInterface only when a button is clicked.
            confirmDialogBuilder = CommonDialog.Builder(this).also {
                it.withTitle("视频直播")
                it.withSubtitle("导购发起了视频直播，\n您可以看到导购的实拍。")
                it.withRightButtonText("接受")
                    .withRightClickListener(object : CommonDialog.OnClickListener {
                        override fun onClick(v: View) {
                            // On accept, the speaker is turned on and the remote view is in place
                            // before startSession runs.
                            mVrJsInterface.setSpeakerEnabled(true)
                            setTakeLookView(true)
                            setVideoView(mVrJsInterface.getRemoteSurface(), true)
                            mVrJsInterface.startSession()
                        }
                    })
                    .withLeftButtonText("拒绝")
                    .withLeftClickListener(object : CommonDialog.OnClickListener {
                        override fun onClick(v: View) {
                            mVrJsInterface.setSpeakerEnabled(false)
                            ToastUtil.showSuccessToast(
                                "已拒绝视频直播", this@WebActivity
                            )
                        }
                    })
            }
        }
        confirmDialogBuilder!!.show()
    }

    fun dismissDialogs() {
        // Each builder is created only when first needed, so any of them may still be null here.
        confirmDialogBuilder?.dismiss()
        cancelDialogBuilder?.dismiss()
        closeVideoDialog?.dismiss()
        exitDialogBuilder?.dismiss()
    }


    fun resetVrVideo() {
        findViewById<FrameLayout>(R.id.vrVideoCloseFL).setVisibility(View.GONE)
        setTakeLookView(false)
        findViewById<TextView>(R.id.vrVideoBtn).setVisibility(View.VISIBLE)
        if (findViewById<FrameLayout>(R.id.videoFF).getChildCount() > 0) {
            findViewById<FrameLayout>(R.id.videoFF).removeAllViews()
        }
        if (findViewById<FrameLayout>(R.id.takeLookView).getChildCount() > 0) {
            findViewById<FrameLayout>(R.id.takeLookView).removeAllViews()
        }
    }

    fun startVrVideo() {
        findViewById<FrameLayout>(R.id.vrCloseTakeLookFL).setVisibility(View.VISIBLE)
        RongCallClient.getInstance().setEnableLocalVideo(true)
        // switchCamera runs only on the first start for this activity instance. Later starts keep
        // whichever camera is already active.
        if (!cameraSwitched) {
            cameraSwitched = true
            RongCallClient.getInstance().switchCamera()
        }
        findViewById<FrameLayout>(R.id.vrVideoCloseFL).setVisibility(View.VISIBLE)
        setTakeLookView(true)
        findViewById<TextView>(R.id.vrVideoBtn).setVisibility(View.GONE)

        // The local camera goes to the full-screen container, not the floating window.
        setVideoView(mVrJsInterface.getLocalSurface(), true)
    }

    fun clearVideoViewsAndHide() {
        setTakeLookView(false)
        if (findViewById<FrameLayout>(R.id.videoFF).getChildCount() > 0) {
            findViewById<FrameLayout>(R.id.videoFF).removeAllViews()
        }
        if (findViewById<FrameLayout>(R.id.takeLookView).getChildCount() > 0) {
            findViewById<FrameLayout>(R.id.takeLookView).removeAllViews()
        }
    }


    @SuppressLint("CheckResult")
    fun startTakeLook() {
        MyLogger.logErrorWithTag(TAG, "H5发起带看")
        // Without a token, the flag is set and the login screen is opened instead of starting the
        // call.
        if (BaseManager.hasToken()) {
            // When extraFlag is true, this request is dropped without any message to the page.
            if (!extraFlag) {
                if (IMManager.noHaveCallVideo()) {
                    // The subscriber gets true only if all five permissions are granted. Any
                    // denial takes the hang-up path.
                    RxPermissions(this)
                        .request(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        .subscribe(object : Consumer<Boolean> {
                            override fun accept(t: Boolean) {
                                if (t) {
                                    mVrJsInterface.resetVideo()
                                    playMusic()
                                    requestTakeLook()
                                } else {
                                    MyLogger.logErrorWithTag(
                                        TAG,
                                        "权限被禁止无法进行通话"
                                    )
                                    ToastUtil.showSuccessToast(
                                        "您没有授权相关权限，请在设置中打开授权",
                                        this@WebActivity
                                    )
                                    // The page is told the call ended, so it does not keep waiting
                                    // for a call that will never start.
                                    notifyAppHangUp()
                                }
                            }
                        })
                } else {
                    ToastUtil.showSuccessToast("通话中，不能发起带看", this)
                    // Only one call at a time is allowed. The page is told to hang up because a
                    // call is already in progress.
                    notifyAppHangUp()
                }
            }
        } else {
            isAnswerLoaded = true
            startLoginForResult()
        }
    }


    fun pauseTakeLook() {
        MyLogger.logErrorWithTag(TAG, "H5挂断带看")
        requestEndTakeLook(false)
        // The media handler is reset only when neither the take-look nor the room is still active.
        // runOnUiThread lets this work even when called off the main thread.
        if (!isTakeLookActive() && !mVrJsInterface.isRoomOpen()) {
            runOnUiThread {
                setMediaHandler(1)
            }
        }
    }


    fun notifyAppHangUp() {
        MyLogger.logErrorWithTag(
            TAG,
            "APP挂断带看"
        )
        val json = JSONObject()
        json.put("code", "200")
        // This produces javascript:_app_callback('vrPageHungup','{"code":"200"}'). The JSON sits
        // inside single quotes, and code is sent as the string "200". The page must define a
        // global _app_callback.
        val url = "javascript:" + "_app_callback('vrPageHungup','" + json.toString() + "')"
        webView.loadUrl(url)
    }


    fun bindShopInfo(detailData: ShopInfoBean) {
        // 门店名称
        val storeName: String? = detailData.modelInfo?.shopName
        // Each empty field hides its view, and nothing here makes it visible again. Binding new
        // data after an empty value leaves that view hidden.
        if (!TextUtils.isEmpty(storeName)) {
            findViewById<TextView>(R.id.callingCFNameTV2).text = storeName
        } else {
            findViewById<TextView>(R.id.callingCFNameTV2).setVisibility(View.GONE)
        }
        // 门店品类
        val storeBand: String? = detailData.modelInfo?.shopCategory
        if (!TextUtils.isEmpty(storeBand)) {
            findViewById<TextView>(R.id.callingCFJobTV2).text = storeBand
        } else {
            findViewById<TextView>(R.id.callingCFJobTV2).setVisibility(View.GONE)
        }
        // 门店电话
        val storePhone: String? = detailData.modelInfo?.mobile
        if (!TextUtils.isEmpty(storePhone)) {
            findViewById<TextView>(R.id.callingCFPhoneTV2).text = storePhone
        } else {
            findViewById<TextView>(R.id.callingCFPhoneTV2).setVisibility(View.GONE)
        }
        // 门店地址
        val storeAddress: String? = detailData.modelInfo?.address
        if (!TextUtils.isEmpty(storeAddress)) {
            findViewById<TextView>(R.id.posterShopAddressTV2).text = storeAddress
        } else {
            findViewById<TextView>(R.id.posterShopAddressTV2).setVisibility(View.GONE)
        }
        // 导购员名称
        val ownerName: String? = detailData.guideName
        if (!TextUtils.isEmpty(ownerName)) {
            findViewById<TextView>(R.id.posterManNameTV2).text = ownerName
        } else {
            findViewById<TextView>(R.id.posterManNameTV2).setVisibility(View.GONE)
        }

        val ownerMobile: String? = detailData.guideMobile
        if (!TextUtils.isEmpty(ownerMobile)) {
            findViewById<TextView>(R.id.posterManPhoneTV2).text = ownerMobile
        } else {
            findViewById<TextView>(R.id.posterManPhoneTV2).setVisibility(View.GONE)
        }

        // 商场
        val mallValue: String? = detailData.modelInfo?.mallName
        // Both the mall and the store name are needed, giving a label like "[MallName]StoreName".
        // If either is empty, the label is hidden.
        if (!TextUtils.isEmpty(mallValue) && !TextUtils.isEmpty(storeName)) {
            findViewById<TextView>(R.id.callingCFLabel2TV2).text = "[$mallValue]$storeName"
        } else {
            findViewById<TextView>(R.id.callingCFLabel2TV2).setVisibility(View.GONE)
        }

        // 头像
        GlideImageLoader().loadCircle(
            this,
            detailData.avatarUrl,
            findViewById<ImageView>(R.id.posterHeardIV2),
            R.mipmap.business_my_head
        )

        // 门店小程序二维码
        Glide.with(this)
            .load(detailData.shopMiniProgramCode)
            .apply(RequestOptions().k().a(RoundTransform()))
            .into(findViewById<ImageView>(R.id.callingCFqrCodeIV2))

        // 门店图片
        val imgList = detailData.orientationList
        // Only the first orientation image is shown. A null or empty list leaves the image view as
        // it was.
        if (imgList != null && !imgList.isEmpty()) {
            GlideImageLoader().loadCenterCrop(
                this,
                imgList[0].imgUrl,
                findViewById<ImageView>(R.id.callingCFImgIV2),
                R.mipmap.business_mrt_list_shop
            )
        }
    }

}
