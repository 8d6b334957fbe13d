package com.ralbetra.shop.web

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.baidu.mapapi.utils.poi.BaiduMapPoiSearch
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.manager.ScreenShotListenManager
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.business.widget.ScreenShotDialog
import com.ralbetra.park.foundation.AppRouter
import com.ralbetra.park.foundation.EventMap
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.RxBusTools
import com.ralbetra.park.foundation.util.StatusBarUtil
import com.ralbetra.park.foundation.util.bar.StatusBarUtil2
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.webview.CommonWebView
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.vr.VrShopDetailBean
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.activity_web.*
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
        const val WEB_URL = "URL"
        const val EXTRA_NEED_TITLE_BAR = "need_titleBar"
        const val WEB_BAR_TITLE = "titleName"
        const val WEB_ID = ""
        const val EXTRA_ROOM_ID = "roomId"
        const val EXTRA_FLAG = ""
    }

    private var mUrl: String = ""
    private var mTitleName: String = ""
    private lateinit var shareContent: String
    private var shopUniqueId: String = ""
    private var currentIndex = 0//type

    private lateinit var mVrJsInterface: WebVRJSInterface
    private lateinit var mJsInterface: WebJSInterface

    private var realTimeId: Long? = null

    private var roomId: Int = 0  //房间号

    fun d(): String = mTitleName

    fun e(): String = shopUniqueId

    private var currentShopId: String? = null
    private var currentUrl2: String? = null
    private var currentToken: String? = null
    private var currentPhone: String? = null
    private var currentName: String? = null
    private var extraFlag = false
    private var extraFlagInverse = false
    private var lastResumeTime = 0L
    private var currentUrl: String = ""
    private var currentState = 0
    private var loginAction: Int = -1
    private var hostTag = ""
    private lateinit var webView: CommonWebView
    private var posterShareDialog: PosterShareDialog? = null
    private var newShareDialog: PosterShareDialog? = null
    private var posterShareDialog2: PosterShareDialog? = null
    private var isAnswerLoaded = false
    private var isAutoPlay = false

    private var shopDetailBean: VrShopDetailBean? = null

    override fun onPause() {
        super.onPause()
        val stayTime = System.currentTimeMillis() - lastResumeTime
        BuryPointUtils.trackStayTime(this, "", "8860", stayTime.toString(), mUrl)
        BuryPointUtils.trackStayTime(this, "", "9174", stayTime.toString(), mUrl)
        val map = hashMapOf<String, Any?>()
        map["url"] = mUrl
        map["stayTime"] = stayTime
        UMengEventUtils.sendEvent(this, "", map)

    }

    //监听截屏
    private var screenShotListenManager: ScreenShotListenManager? = null
    private var screenShotDialog: ScreenShotDialog? = null
    override fun onStop() {
        BaiduMapPoiSearch.finish(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        MyLogger.logErrorWithTag("VrBridge", "onDestroy()")
        webView.destroy()
        mVrJsInterface.pauseVideo()

        mJsInterface.destroyBridge()
        if (screenShotListenManager != null)
            screenShotListenManager!!.stopListener()
        if (screenShotDialog != null && screenShotDialog!!.isShowing) {
            screenShotDialog!!.hide()
        }
        cancelCountDown()
        dismissDialogs()
        unregisterLoginOutReceiver()
        if (posterShareDialog != null && posterShareDialog!!.isShowing) {
            posterShareDialog!!.hide()
        }
        if (newShareDialog != null && newShareDialog!!.isShowing) {
            newShareDialog!!.hide()
        }
        if (posterShareDialog2 != null && posterShareDialog2!!.isShowing) {
            posterShareDialog2!!.hide()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            val jsonObject = JSONObject()
            jsonObject.put("code", "200")
            jsonObject.put("token", BaseManager.token)
            if (isAnswerLoaded) {
                jsonObject.put("type", 1)
                isAnswerLoaded = false
            }
            webView.loadUrl("javascript:_app_callback('vrPageLogin','$jsonObject')")
            mVrJsInterface.toggleMic()
            if (!VerifyUtils.isBlank(hostTag)) {
                dispatchAction(loginAction, hostTag)
            } else
                dispatchAction(loginAction)
            MyLogger.logDebugWithTag("webLogin", "loginType:$loginAction")
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (BaseManager.hasToken() && isAutoPlay) {
            isAutoPlay = false
            openShopSheet("", false)
        }
        Log.e(TAG, "onRestart")
    }

    override fun finish() {
        super.finish()
        val baseEvent = EventMap.BaseEvent()
        baseEvent.code = EventMap.eventCode1002
        baseEvent.message = EventMap.tagWeb
        RxBusTools.post(baseEvent)
    }


    override fun onBackPressed() {
        when {
            BaseManager.hasToken() && realTimeId != null -> {
                if (mVrJsInterface.isRoomOpen()) {
                    requestEndTakeLook(true)
                    return
                }
            }
        }
        mVrJsInterface.exitIM()
        runOnUiThread {
            if (shopSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED || shopSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                shopSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            } else if (goodsBottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED || goodsBottomSheet?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                goodsBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            } else if (viewPagerSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED || viewPagerSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                viewPagerSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            } else if (videoBottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED || videoBottomSheet?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                videoBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            } else if (webView.canGoBack()) {
                webView.goBack()
            } else
                finish()
        }
    }

    /**
     * 解析传过来的intent
     */
    private fun parseIntent() {
        val bundle = this.intent.extras
        if (bundle != null) {
            if (VerifyUtils.isBlank(mUrl)) {
                mUrl = bundle.getString(WEB_URL, "")
            }
            mTitleName = bundle.getString(WEB_BAR_TITLE, "")

            if (bundle.containsKey("shop_id")) {
                shopUniqueId = bundle.getString("shop_id", "")
                common_bar.visibility = View.GONE
                StatusBarUtil2.setTransparent(this)
            } else if (bundle.containsKey("setStatusGreen") && !bundle.containsKey("apply_use")) {
                // 设置头部标题栏颜色
                if (mTitleName == "") {
                    tv_goods_order.visibility = View.GONE
                } else {
                    tv_goods_order.visibility = View.VISIBLE
                    tv_goods_order.setTextColor(Color.WHITE)
                }
                common_bar.setBackground(R.color.business_color_355EE0)
                common_bar.setTitleTextColor(Color.WHITE)
                common_bar.setLeftImg(R.drawable.icon_back_white)
                setStatusBarColor(resources.getColor(R.color.business_color_355EE0))
                StatusBarUtil.setDarkMode(this)
            } else {
                setStatusBarColor(Color.WHITE)
            }
            if (bundle.containsKey(WEB_ID))
                shareContent = bundle.getString(WEB_ID, "")
            if (bundle.containsKey("type")) {
                currentIndex = bundle.getInt("type", 0)
            }
            if (bundle.containsKey("realTimeId")) {
                realTimeId = bundle.getLong("realTimeId", 0L)
            }
            if (bundle.containsKey("customerHeadImage")) {
                currentShopId = bundle.getString("customerHeadImage", "")
            }
            if (bundle.containsKey("customerIdentity")) { //Identity
                currentUrl2 = bundle.getString("customerIdentity", "")
            }
            if (bundle.containsKey("customerNickname")) {
                currentToken = bundle.getString("customerNickname", "")
            }
            if (bundle.containsKey("customerAccid")) {
                currentPhone = bundle.getString("customerAccid", "")
            }
            if (bundle.containsKey("roomId")) { //房间号
                roomId = bundle.getInt("roomId", 0)
            }
            if (bundle.containsKey("virtualAccount")) {
                currentUrl = bundle.getString("virtualAccount", "")
            }
            if (bundle.containsKey(EXTRA_FLAG)) {
                extraFlag = bundle.getBoolean(EXTRA_FLAG, false)
                extraFlagInverse = !extraFlag
            }
            if (bundle.containsKey("")) {
                currentName = bundle.getString("", "")
            }
            MyLogger.logErrorWithTag("VrBridge", "mUrl:" + mUrl)
        }
    }

    private val handler = object : Handler() {}


    private fun setupViews() {
        if (intent.hasExtra("goods_order")) {
            tv_goods_order.text = ""
            tv_goods_order.setTextColor(Color.WHITE)
            tv_goods_order.visibility = View.VISIBLE
        }

        if (intent.hasExtra("hideRightTitle")) {
            tv_goods_order.visibility = View.GONE
        }

        if (intent.hasExtra("fromCustomerFragment")) {
            tv_goods_order.text = ""
            tv_goods_order.setTextColor(Color.WHITE)
            tv_goods_order.visibility = View.VISIBLE
        }

        tv_goods_order.setOnClickListener {
            if (tv_goods_order.text == "") {
                finish()
            } else if (intent.hasExtra("fromCustomerFragment")) {
                if (shopItemList.size == 0) {
                    presenter.notifyFlag(10009, false)
                } else {
                    reloadShopDetail()
                }
            } else {
                val url = BusinessConstant.ConfigUrl.GOODS_ORDER + "goods-rank?shopUniqueId=" + intent.getStringExtra(WEB_ID)
                val bundle = Bundle()
                bundle.putString(WEB_BAR_TITLE, "")
                bundle.putString(WEB_URL, url)
                bundle.putString("goods_order", "goods_order")
                bundle.putString("setStatusGreen", "setStatusGreen")
                AppRouter.openWeb(bundle, this)
            }
        }

        rl_answer_layout.setOnClickListener {
            if (rv_answer.visibility == View.VISIBLE) {
                rv_answer.visibility = View.INVISIBLE
                val animAlpha = AnimationUtils.loadAnimation(this, R.anim.vr_up_enter_anim)
                iv_down.startAnimation(animAlpha)
            } else {
                rv_answer.visibility = View.VISIBLE
                val animAlpha = AnimationUtils.loadAnimation(this, R.anim.vr_down_exit_anim)
                iv_down.startAnimation(animAlpha)
            }
            if (goods_details_fl.visibility == View.VISIBLE) {
                if (vrAnswerAdapter != null && vrAnswerAdapter!!.data != null && vrAnswerAdapter!!.data.size == 0) {
                    dispatchAction(vrGoodsDetailsBean?.goodsInfo?.goodsId!!, "")
                    return@setOnClickListener
                }
            }
            if (shop_list_fl.visibility == View.VISIBLE) {
                if (vrAnswerAdapter != null && vrAnswerAdapter!!.data != null && vrAnswerAdapter!!.data.size == 0) {
                    dispatchAction(0, shopDetailBean?.shopUniqueId!!)
                }
            }
        }
    }


}
