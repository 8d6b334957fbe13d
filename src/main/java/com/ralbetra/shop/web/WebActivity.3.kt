package com.ralbetra.shop.web

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.business.widget.SelectShopPopup
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.NetWorkUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.vr.VrGoodsDetailsBean
import com.ralbetra.shop.data.bean.vr.VrShopDetailBean
import com.ralbetra.shop.ui.adapter.VrFloatAnswerAdapter
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.util.TextHandleUtils
import com.ralbetra.park.foundation.webview.CommonWebView
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_web.*
import java.util.ArrayList

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {

    companion object {
        const val ACTION_VR_GOODS_DETAIL = 10001
        const val ACTION_VR_SHOP_DETAIL = 10002
        const val ACTION_VR_ANSWER_LIST = 10003
        const val ACTION_VR_SHOP_LIST = 10004
        const val ACTION_VR_QUESTION = 10005
        const val REQUEST_CODE = 111
        const val EXTRA_URL = "URL"
        const val EXTRA_SHOP_ID = "shop_id"
        const val EXTRA_TYPE = "type"
        const val EXTRA_REAL_TIME_ID = "realTimeId"
        const val EXTRA_CUSTOMER_HEAD_IMAGE = "customerHeadImage"
        const val EXTRA_CUSTOMER_IDENTITY = "customerIdentity"
        const val EXTRA_VIRTUAL_ACCOUNT = "virtualAccount"
        const val EXTRA_ROOM_ID = "roomId"
        const val EXTRA_HIDE_RIGHT_TITLE = "hideRightTitle"
    }

    private var pageUrl: String = ""
    private var imageUrls: ArrayList<String> = ArrayList()

    private lateinit var webView: CommonWebView

    private lateinit var mVrGoodsDetaislBean: VrGoodsDetailsBean
    private lateinit var mVrShopDetaisBean: VrShopDetailBean

    private lateinit var currentName: String
    private lateinit var currentPhone: String
    private lateinit var currentShopId: String
    private lateinit var currentUrl2: String
    private lateinit var currentToken: String

    private var extraVideoList: String = ""


    private var extraFlag: Boolean = false
    private var extraFlagInverse: Boolean = false
    private var shopUniqueId: String = ""
    private var currentIndex: Int = 0
    lateinit private var mVrAnswerAdapter: VrFloatAnswerAdapter
    private var shopItemList: java.util.ArrayList<VRShopItem> = ArrayList()

    private fun showShopSelectPopup() {
        val selectPopup: SelectShopPopup = SelectShopPopup(this, shopItemList,
                object : SelectShopPopup.OnSelectShopListener {
                    override fun onSelected(shop: VRShopItem) {
                        val user_im_code = intent.getStringExtra("im_count")
                        pageUrl = BusinessConstant.ConfigUrl.USER_INFO + "shopUniqueId=" + shop.uniqueId + "&userId=" + user_im_code + "&token=" + BaseManager.token
                        contentLayout.removeAllViews()
                        initView() //刷新切换
                    }
                })
        selectPopup.show()
    }

    /**
     * 进入导航动画
     */
    private fun startAnswerEnterAnimation() {
        val enterAnim = AnimationUtils.loadAnimation(this, R.anim.vr_answer_enter_anim)
        rl_answer_layout.startAnimation(enterAnim)
        val upAnim = AnimationUtils.loadAnimation(this, R.anim.vr_up_enter_anim)
        iv_down.startAnimation(upAnim)
    }

    /**
     * 退出导航动画
     */
    private fun startAnswerExitAnimation() {
        val exitAnim = AnimationUtils.loadAnimation(this, R.anim.vr_answer_exit_anim)
        rl_answer_layout.startAnimation(exitAnim)
        val downAnim = AnimationUtils.loadAnimation(this, R.anim.vr_down_exit_anim)
        iv_down.startAnimation(downAnim)
    }

    /**
     * 初始化导航区
     */
    private fun initAnswerList() {
        mVrAnswerAdapter = VrFloatAnswerAdapter(this, imageUrls)
        rv_answer.layoutManager = LinearLayoutManager(this)
        rv_answer.adapter = mVrAnswerAdapter
        mVrAnswerAdapter.setItemClick(object : VrFloatAnswerAdapter.OnItemClick {
            override fun onItemClick(content: String) {
                //点击导航事件埋点和提问
                requestAnswer(1, content)
            }
        })
    }

    /**
     * 导航相关接口调用
     */
    private fun requestAnswer(tagId: Int, content: String) {
        //点击导航事件埋点
        if (goods_details_fl.visibility == View.VISIBLE) {
            BuryPointUtils.trackClick(this, "", "9179", content, shopUniqueId, "")
        } else if (shop_list_fl.visibility == View.VISIBLE) {
            BuryPointUtils.trackClick(this, "", "9179", content, shopUniqueId, "")
        }
        //提问请求参数
        val questObject: JsonObject
        if (goods_details_fl.visibility == View.VISIBLE) {
            questObject = ParamsBuilder.create()
                    .addNumber("tagId", mVrGoodsDetaislBean?.goodsInfo?.tagId!!)
                    .addString("shopUniqueId", mVrGoodsDetaislBean?.shopInfo?.shopUniqueId!!)
                    .addString("question", content)
                    .toJsonObject()
        } else {
            questObject = ParamsBuilder.create()
                    .addString("shopUniqueId", mVrShopDetaisBean.shopUniqueId)
                    .addString("question", content)
                    .toJsonObject()
        }
        presenter.reportJson(10005, questObject, false)
    }

    /**
     * 初始化导航栏
     */
    private fun initTitleBar() {
        common_bar.setTitle("")
        common_bar.setOnBackListener { v ->
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                onBackPressed()
            }
        }
        if (extraVideoList == "") {
            common_bar.setRightTextHide("")
            common_bar.setOnRightClick(object : NativeTitleBar.OnRightClickListener {
                override fun onRightClick(v: View) {
                    val currentTime = System.currentTimeMillis()
                    // 两秒内再次点击才返回首页
                    if (currentTime - lastClickTime < 2000) {
                        BaseManager.userCityCode = "99"
                        BaseManager.userCity = ""
                        MainActivity.start(0, true, this@WebActivity)//返回首页无论如何都是跳第一个fragment
                        finish()
                    }
                    lastClickTime = currentTime
                }

            })
        }
        if (TextUtils.isEmpty(shopUniqueId) && pageUrl.contains("")) {

            common_bar.setRightImg(R.mipmap.icon_web_share)
            common_bar.setOnRightImgClick {
                pageUrl = webView.url
                if (pageUrl.contains("")) {
                    val map = TextHandleUtils.parseQueryParams(pageUrl)
                    map?.let {
                        val spaceId = map.get("")
                        if (!TextUtils.isEmpty(spaceId)) {
                            presenter.reportText(505050, spaceId ?: "")
                        }
                    }
                    BuryPointUtils.trackClick(this, "", "9177", pageUrl, "", "", "")
                    UMengEventUtils.sendEvent(this, "", hashMapOf("url" to pageUrl))
                } else {
                    if (posterShareDialog == null) {
                        posterShareDialog = PosterShareDialog(this)
                        posterShareDialog?.setWebShare(true)
                        posterShareDialog?.builder()
                    }
                    posterShareDialog?.setUrl(pageUrl)
                    posterShareDialog?.setCMSUrl(false)
                    posterShareDialog?.show()
                }
            }
        }
    }

    private fun loadWebUrl() {
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        if (!TextUtils.isEmpty(pageUrl) && pageUrl.startsWith("http")) {
            if (NetWorkUtils.isNetworkAvailable()) {
                MyLogger.logError("url:" + pageUrl)
                webView.loadUrl(pageUrl)
            } else {
                contentLayout.showNet()
            }
        } else {
            contentLayout.showEmpty()
        }
    }

    private fun isPageOrigin(origin: Uri?): Boolean {
        if (origin == null || TextUtils.isEmpty(pageUrl)) {
            return false
        }
        val page = Uri.parse(pageUrl)
        val pageHost = page.host
        return !TextUtils.isEmpty(pageHost)
                && pageHost.equals(origin.host, ignoreCase = true)
                && page.scheme.equals(origin.scheme, ignoreCase = true)
    }

    private fun initWebView() {
        webView = CommonWebView(this);
        webView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webView);
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result?.cancel()
                return super.onJsAlert(view, url, message, result)
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return super.onJsConfirm(view, url, message, result)
            }

            @SuppressLint("ObsoleteSdkInt")
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    System.out.print("WebActivity:onConsoleMessage   " + consoleMessage?.message())
                }
                return super.onConsoleMessage(consoleMessage)
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (request == null) {
                    return
                }
                if (isPageOrigin(request.origin)) {
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                common_bar.setTitle(title + "")
                posterShareDialog?.setTitle(title ?: "")
            }
        })
        webView.setWebViewClient(object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                MyLogger.logDebugWithTag("webView", "onLoadResource")
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                MyLogger.logErrorWithTag("webView", "onPageStarted")
                super.onPageStarted(view, url, favicon)
                if (!TextUtils.isEmpty(shareLink)) {
                    refreshVrGoods()
                } else {
                    showLoading()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                MyLogger.logErrorWithTag("webView", "shouldOverrideUrlLoading")
                MyLogger.logError(url!!)
                if (url.startsWith("http:") || url.startsWith("https:") || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (view != null) {
                        view.loadUrl(url)
                    }
                } else {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: Exception) {
                        return true
                    }
                }

                return true
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                MyLogger.logErrorWithTag("webView", "onReceivedError" + description)
                if (TextUtils.isEmpty(shareLink)) {
                    hideLoading()
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                MyLogger.logErrorWithTag("webView", "onReceivedSslError" + error)
                handler?.cancel()
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                MyLogger.logErrorWithTag("webView", "onReceivedHttpError" + errorResponse)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (view != null) {
                    view.settings?.blockNetworkImage = false
                }
                super.onPageFinished(view, url)
                if (TextUtils.isEmpty(shareLink)) {
                    hideLoading()
                }
            }
        });
    }
}
