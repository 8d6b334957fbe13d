package com.ralbetra.shop.web

import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.data.bean.SaveTakeLookBean
import com.ralbetra.park.business.data.bean.TakeLookInfo
import com.ralbetra.park.business.data.bean.TakeLookInfoBussiness
import com.ralbetra.park.business.data.bean.TakeLookInfoCustomer
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.webview.CommonWebView
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.shop.R
import com.google.gson.JsonObject
import io.rong.calllib.RongCallClient
import io.rong.imlib.RongIMClient

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {
    /**
     * Gson's addProperty stores a null shopUniqueId as JSON null. guideId is left out entirely
     * when currentName is null or empty.
     */
    override fun getRequestParams(): JsonObject {
        val paramaObj = JsonObject()
        paramaObj.addProperty("shopUniqueId", shopUniqueId)
        paramaObj.addProperty("userId", BaseManager.userId)
        if (!TextUtils.isEmpty(currentName)) {
            paramaObj.addProperty("guideId", currentName)
        }
        return paramaObj
    }

    /**
     * The codes match the flags sent by requestTakeLook (10), requestRejectTakeLook (20) and
     * requestEndTakeLook (30).
     */
    override fun onTakeLookSaved(data: SaveTakeLookBean, code: Int, finishPage: Boolean) {
        when (code) {
            10 -> {
                roomId = data.roomId?.toInt() ?: 0
                // If the response has no timeout, the wait falls back to 60. Before any code 10
                // response, mode stays 0.
                mode = data.waitTimeout?.toInt() ?: 60
                realTimeId = data.realTimeId?.toLong()
                mVrJsInterface.release()
            }
            20 -> {
            }
            30 -> {
                mVrJsInterface.exitRoom()
                // The room is always exited. The IM session is closed and the page finished only
                // when requestEndTakeLook was given true.
                if (finishPage) {
                    mVrJsInterface.exitIM()
                    finish()
                }
            }
        }
    }

    /**
     * Returns realTimeId, not the logged-in user id. It is null until a code 10 response carries
     * one.
     */
    override fun getUserId(): Long? {
        return realTimeId
    }

    override fun otherFlag(): Boolean {
        return extraFlagInverse
    }

    override fun otherAction() {
        onBackPressed()
    }

    companion object {
        const val REQUEST_CODE_1 = 10001
        const val REQUEST_CODE_2 = 10002
        const val REQUEST_CODE_3 = 10003
        const val REQUEST_CODE_4 = 10004
        const val REQUEST_CODE_5 = 10005
        const val LOGIN_REQUEST_CODE = 111
        /**
         * activity的url地址
         */
        const val EXTRA_URL = "URL"
        const val EXTRA_NEED_TITLE_BAR = "need_titleBar"
        const val EXTRA_TITLE_NAME = "titleName"
        const val EXTRA_ID = "id"
        const val EXTRA_SHOP_ID = "shop_id"
        const val EXTRA_TYPE = "type"
        const val EXTRA_REAL_TIME_ID = "realTimeId"
        const val EXTRA_CUSTOMER_HEAD_IMAGE = "customerHeadImage"
        const val EXTRA_CUSTOMER_IDENTITY = "customerIdentity"
        const val EXTRA_CUSTOMER_NICKNAME = "customerNickname"
        const val EXTRA_CUSTOMER_ACCID = "customerAccid"
        const val EXTRA_ROOM_ID = "roomId"
        const val EXTRA_HIDE_RIGHT_TITLE = "hideRightTitle"
    }

    private var currentIndex = 0
    //app使用的房间号
    private var roomId = 0
    //app使用的带逛时长，取自服务器
    private var mode = 0
    //app使用的带逛id，取自服务器
    private var realTimeId: Long? = null

    private var currentShopId: String? = null
    private var currentToken: String? = null
    private var currentPhone: String? = null
    private var currentName: String? = null
    private var shopUniqueId: String? = null
    private var takeLookRequestType = 0
    private var extraFlag = false
    private var extraFlagInverse = false
    private lateinit var webView: CommonWebView
    private lateinit var mVrJsInterface: WebVRJSInterface

    fun showToastView(msg: String) {
        // For the hang-up message, an open room asks whether to stay, and cancelling leaves
        // through onBackPressed. With no room open and no active take-look, request code 1 is
        // applied instead of any message.
        if (msg == "对方已挂断") {
            if (mVrJsInterface.isRoomOpen()) {
                CommonDialog.Builder(this)
                    .withTitle("对方已挂断，是否留在当前页？")
                    .withRightButtonText("确定")
                    .withRightClickListener(object : CommonDialog.OnClickListener {
                        override fun onClick(v: View) {
                        }
                    })
                    .withLeftButtonText("取消")
                    .withLeftClickListener(object : CommonDialog.OnClickListener {
                        override fun onClick(v: View) {
                            onBackPressed()
                        }
                    })
                    .show()
            } else {
                if (!isTakeLookActive()) {
                    runOnUiThread {
                        applyRequestCode(1)
                    }
                }
            }
        } else {
            if (isTakeLookActive()) {
                ToastUtil.showSuccessToast(msg, this)
            } else {
                runOnUiThread {
                    // Without phone authorization, request code 1 replaces the toast.
                    if (!BaseManager.isPhoneAuthorization) {
                        applyRequestCode(1)
                    } else {
                        ToastUtil.showSuccessToast(msg, this)
                    }
                }
            }
        }

    }

    fun requestTakeLook() {
        presenter.sendFlag(10, false)
    }

    fun requestRejectTakeLook() {
        presenter.sendFlag(20, false)
    }

    fun requestEndTakeLook(finishFlag: Boolean = false) {
        presenter.sendFlag(30, finishFlag)
    }

    fun getCustomerNickname(): String {
        return currentPhone ?: ""
    }

    fun getRoomId(): Int {
        return roomId
    }

    /**
     * While a take-look is active the timeout is fixed at 60. Otherwise it is the server value
     * from the last code 10 response.
     */
    fun getWaitTimeout(): Int {
        return if (extraFlag) 60 else mode
    }

    /**
     * The constructors are positional. Depending on extraFlag, the same customer slots take
     * currentShopId/currentToken or the user's head image/name. roomId and realTimeId hold
     * whatever the last code 10 response stored: 0 and null before one arrives.
     */
    fun buildTakeLookInfoJson(): String {
        val townshopBean = if (extraFlag) {
            TakeLookInfo(
                TakeLookInfoCustomer(
                    currentShopId,
                    "4",
                    currentToken,
                    "",
                    currentPhone
                ),
                TakeLookInfoBussiness(
                    BaseManager.userName,
                    BaseManager.userHeadImg,
                    "3",
                    "",
                    BaseManager.userMobile,
                    roomId,
                    realTimeId
                ),
                "3"
            )
        } else {
            TakeLookInfo(
                TakeLookInfoCustomer(
                    BaseManager.userHeadImg,
                    "4",
                    BaseManager.userName,
                    "",
                    BaseManager.userMobile
                ),
                TakeLookInfoBussiness(
                    "",
                    "",
                    "3",
                    "",
                    "",
                    roomId,
                    realTimeId
                ),
                "4"
            )
        }
        return GsonUtils.toJson(townshopBean)
    }

    fun buildBussinessInfoJson(data: TakeLookInfoBussiness): String {
        val takeLookInfo = TakeLookInfo(
            TakeLookInfoCustomer(
                BaseManager.userHeadImg,
                "4",
                BaseManager.userName,
                "",
                BaseManager.userMobile
            ), data,
            "4"
        )
        return GsonUtils.toJson(takeLookInfo)
    }

    /**
     * Returns null when no take-look is active. The fifth argument is the RongIM current user id,
     * where buildTakeLookInfoJson passes the user's mobile.
     */
    fun getBussinessInfo(): TakeLookInfoBussiness? {
        return if (extraFlag) {
            TakeLookInfoBussiness(
                BaseManager.userName,
                BaseManager.userHeadImg,
                "3",
                "",
                RongIMClient.getInstance().currentUserId,
                roomId,
                realTimeId
            )
        } else {
            return null
        }
    }

    fun isTakeLookActive(): Boolean {
        return extraFlag
    }

    private lateinit var jsInterface: WebJSInterface

    private var cancelDialogBuilder: CommonDialog.Builder? = null

    fun onTakeLookDialogClick(v: View) {
        when (v.id) {
            R.id.vrCloseTakeLookBtn -> {
                // Each dialog builder is created once and reused. Its listeners are fixed on first
                // creation.
                if (exitDialogBuilder == null) {
                    exitDialogBuilder = CommonDialog.Builder(this)
                    exitDialogBuilder!!.withTitle("是否确认结束带逛？")
                    exitDialogBuilder!!.withSubtitle("结束后语音带逛也会结束。")
                    exitDialogBuilder!!.withRightButtonText("确定")
                        .withRightClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                                mVrJsInterface.finishWebPage()
                            }
                        })
                        .withLeftButtonText("取消")
                        .withLeftClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                            }
                        })
                }
                exitDialogBuilder!!.show()
            }
            R.id.vrVideoBtn -> {
                if (cancelDialogBuilder == null) {
                    cancelDialogBuilder = CommonDialog.Builder(this)
                    cancelDialogBuilder!!.withTitle("是否发起视频带逛？")
                    cancelDialogBuilder!!.withSubtitle("视频带逛将在用户同意后开启。")
                    cancelDialogBuilder!!.withRightButtonText("确定")
                        .withRightClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                                // Hiding the video button after confirming stops a second video
                                // request while loading shows.
                                mVrJsInterface.disableCamera()
                                setVideoLoading(true)
                                findViewById<TextView>(R.id.vrVideoBtn).visibility = View.GONE
                            }
                        })
                        .withLeftButtonText("取消")
                        .withLeftClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                            }
                        })
                }
                cancelDialogBuilder!!.show()
            }
            R.id.vrVideoCloseBtn -> {
                if (closeVideoDialog == null) {
                    closeVideoDialog = CommonDialog.Builder(this)
                    closeVideoDialog!!.withTitle("是否确认关闭视频？")
                    closeVideoDialog!!.withSubtitle("关闭后将继续语音带逛。")
                    closeVideoDialog!!.withRightButtonText("确定")
                        .withRightClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                                // Turns off local video and empties both video containers before
                                // the webView is restored.
                                RongCallClient.getInstance().setEnableLocalVideo(false)
                                if (findViewById<FrameLayout>(R.id.videoFF).childCount > 0)
                                    findViewById<FrameLayout>(R.id.videoFF).removeAllViews()
                                if (findViewById<FrameLayout>(R.id.takeLookView).childCount > 0)
                                    findViewById<FrameLayout>(R.id.takeLookView).removeAllViews()
                                findViewById<TextView>(R.id.vrVideoBtn).visibility = View.VISIBLE
                                setTakeLookView(false)
                                findViewById<FrameLayout>(R.id.vrCloseTakeLookFL).visibility =
                                    View.GONE
                                findViewById<FrameLayout>(R.id.vrVideoCloseFL).visibility =
                                    View.GONE
                            }
                        })
                        .withLeftButtonText("取消")
                        .withLeftClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                            }
                        })
                }
                closeVideoDialog!!.show()
            }
            R.id.takeLookOK -> {
                findViewById<FrameLayout>(R.id.takeLookDialog).visibility = View.GONE
                // The take-look prompt closes before request 1009 is sent with the shop id and
                // request type.
                presenter.sendTextWithCode(1009, shopUniqueId, takeLookRequestType)
            }
            R.id.takeLookNo -> {
                findViewById<FrameLayout>(R.id.takeLookDialog).visibility = View.GONE
            }
            R.id.phoneAuthCloseIV -> {
                findViewById<FrameLayout>(R.id.takeLookDialog).visibility = View.GONE
            }
        }
    }

    fun setVideoLoading(isLoading: Boolean) {
        findViewById<TextView>(R.id.videoLoadTV).visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private var closeVideoDialog: CommonDialog.Builder? = null
    private var exitDialogBuilder: CommonDialog.Builder? = null

    fun setTakeLookView(isTakeLook: Boolean) {
        // Clears earlier overlays so repeated calls don't stack blockers or tap targets.
        if (findViewById<FrameLayout>(R.id.webViewBtnView).childCount > 0)
            findViewById<FrameLayout>(R.id.webViewBtnView).removeAllViews()
        if (isTakeLook) {
            animateScaleTranslation(webView, true)
            val takeLookView = View(this)
            takeLookView.layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            // 全屏空点击事件，拦截对下层 webView 的点击
            takeLookView.setOnClickListener { }

            // The full-screen blocker is added before the small tap target, so the target lies
            // above it and still gets taps.
            findViewById<FrameLayout>(R.id.webViewBtnView).addView(takeLookView)

            val view = View(this)
            // The size and margins must match those in animateScaleTranslation, or the tap target
            // will not sit over the shrunk webView.
            val params = FrameLayout.LayoutParams(
                ScreenUtil.dp2px(this, 93f),
                ScreenUtil.dp2px(this, 201f)
            )
            params.setMargins(0, ScreenUtil.dp2px(this, 44f), ScreenUtil.dp2px(this, 10f), 0)
            params.gravity = Gravity.RIGHT
            view.layoutParams = params
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Restores the webView, then resets the local surface (with title bar) or the
                    // remote surface to full size.
                    setTakeLookView(false)
                    if (isNeedTitleBar()) {
                        animateScaleTranslation(mVrJsInterface.getLocalSurface(), false)
                        findViewById<FrameLayout>(R.id.vrCloseTakeLookFL).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.vrVideoCloseFL).visibility = View.GONE
                    } else {
                        animateScaleTranslation(mVrJsInterface.getRemoteSurface(), false)
                    }
                }
            })
            findViewById<FrameLayout>(R.id.webViewBtnView).addView(view)
        } else {
            animateScaleTranslation(webView, false)
        }
    }

    fun setVideoVisible(visible: Boolean) {
        // Posted to the UI thread, so callers on other threads can use it. Hiding video also
        // restores the full-size webView.
        runOnUiThread {
            if (!visible) setTakeLookView(false)
            findViewById<FrameLayout>(R.id.vrVideoFL).visibility =
                if (visible) View.VISIBLE else View.GONE
            // The video button's visibility depends only on the title bar and the share code
            // "app", not on visible.
            findViewById<TextView>(R.id.vrVideoBtn).visibility =
                if (isNeedTitleBar() && getShareQrCode() == "app") View.VISIBLE else View.GONE
        }
    }

    /**
     * Shrinks the view into the 93x201 dp box at the top right that the tap target in
     * setTakeLookView covers. Scaling uses the default centre pivot, so the translation moves the
     * centre rather than the corner. The result fits the box only when the view is as large as the
     * screen. Example at 3x density on a 1080x1920 screen: 93 dp = 279 px, so scaleX ≈ 0.258 and
     * translationX = (1080-279)/2 - 30 = 370.5. 201 dp = 603 px, so translationY = -(1920-603)/2 +
     * 132 = -526.5. With enlarge false, the view animates back to scale 1 and no offset.
     */
    fun animateScaleTranslation(view: View, enlarge: Boolean) {
        var scaleX = 1f
        var scaleY = 1f
        if (enlarge) {
            scaleX = ScreenUtil.dp2px(
                this, 93f
            ) / ScreenUtil.getScreenWidth(this).toFloat()
            scaleY = ScreenUtil.dp2px(
                this, 201f
            ) / ScreenUtil.getScreenHeight(this).toFloat()
        }
        // The four animators run in parallel over the same 100 ms. Any call made meanwhile starts
        // new animators on the same properties.
        val scaleObjectX = ObjectAnimator.ofFloat(view, "scaleX", scaleX)
        scaleObjectX.duration = 100
        scaleObjectX.start()
        val scaleObjectY = ObjectAnimator.ofFloat(view, "scaleY", scaleY)
        scaleObjectY.duration = 100
        scaleObjectY.start()

        var translationX = 0f
        var translationY = 0f
        if (enlarge) {
            translationX =
                (ScreenUtil.getScreenWidth(this) - ScreenUtil.dp2px(this, 93f)) / 2f - ScreenUtil.dp2px(
                    this,
                    10f
                )
            translationY =
                -((ScreenUtil.getScreenHeight(this) - ScreenUtil.dp2px(this, 201f)).toFloat() / 2f) + ScreenUtil.dp2px(
                    this,
                    44f
                )
        }
        val translationObjectX = ObjectAnimator.ofFloat(view, "translationX", translationX)
        translationObjectX.duration = 100
        translationObjectX.start()
        val translationObjectY = ObjectAnimator.ofFloat(view, "translationY", translationY)
        translationObjectY.duration = 100
        translationObjectY.start()
    }

}
