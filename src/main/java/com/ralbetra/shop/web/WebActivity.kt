package com.ralbetra.shop.web

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.data.bean.shopmanager.ShopFileBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.manager.ScreenShotListenManager
import com.ralbetra.park.business.ui.adapter.VPNotifyFragmentAdapter
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.business.widget.ScreenShotDialog
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.SharePreferenceUtil
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.webview.CommonWebView
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.shop.data.bean.VRListCategoryBean
import com.ralbetra.shop.data.bean.vr.VrGoodsDetailsBean
import com.ralbetra.shop.data.bean.vr.VrShopDetailBean
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter
import com.ralbetra.shop.ui.adapter.VrFloatAnswerAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(),
        WebContract.IWebView {

	//js交互接口名
	private val jsInterfaceName = "hybrid"
	private val vrJsInterfaceName = "WebBridge"

	private lateinit var mJsInterface: WebJSInterface
	private lateinit var mVrJsInterface: WebVRJSInterface
	private lateinit var webView: CommonWebView

	private var currentToken: String? = null
	private var currentPhone: String? = null

	private var currentName: String? = null

	private var lastResumeTime: Long = 0

    companion object {
        const val LOGIN_REQUEST_CODE = 111
        const val EXTRA_URL = "URL"
        const val EXTRA_NEED_TITLE_BAR = "need_titleBar"
        const val EXTRA_TITLE_NAME = "titleName"
        const val EXTRA_ID="";
        const val EXTRA_SHOP_ID ="shop_id";//店铺id
        const val EXTRA_TYPE ="type";//跳转类型
        const val EXTRA_REAL_TIME_ID ="realTimeId";
        const val EXTRA_CUSTOMER_HEAD_IMAGE ="customerHeadImage";//用户头像
        const val EXTRA_CUSTOMER_IDENTITY ="customerIdentity";//用户标识
        const val EXTRA_CUSTOMER_NICKNAME ="customerNickname";//用户昵称
        const val EXTRA_CUSTOMER_ACCID ="customerAccid";//客户的accid
        const val EXTRA_VIRTUAL_ACCOUNT ="virtualAccount";
        const val EXTRA_ROOM_ID ="roomId";//房间号

        const val EMPTY_STRING_TWO =""

        const val EMPTY_SUBTITLE = ""

        /** 是否隐藏右侧标题 */
        const val EXTRA_HIDE_RIGHT_TITLE = "hideRightTitle"

		const val REQUEST_CODE_1 = 10001
		const val REQUEST_CODE_2 = 10002
		const val REQUEST_CODE_3 = 10003
		const val REQUEST_CODE_4 = 10004
		const val REQUEST_CODE_5 = 10005

		private const val STATE_IDLE = 1
		private const val STATE_LOADING = 2
		private const val STATE_LOADED = 3
		private const val STATE_FAILED = 4
		private const val STATE_CANCELLED = 5

		private var lastClickTime: Long = 0
    }

    private var posterShareDialog: PosterShareDialog? = null
    private var newSharePosterDialog: PosterShareDialog? = null
    private var takeLookPosterDialog: PosterShareDialog? = null
    private var imageBottomSheet: BottomSheetBehavior<LinearLayout>? = null
    private var goodsBottomSheet: BottomSheetBehavior<LinearLayout>? = null
    private var countDownTimer: CountDownTimer? = null
    private lateinit var mVrAnswerAdapter: VrFloatAnswerAdapter
    private var imagePagerAdapter: VPNotifyFragmentAdapter? = null

    private var goodsNotifyAdapter: VPNotifyFragmentAdapter? = null

	private var screenShotDialog: ScreenShotDialog? = null
	private var screenShotListenManager: ScreenShotListenManager? = null

    var confirmDialogBuilder: CommonDialog.Builder? = null
    private var cancelDialogBuilder: CommonDialog.Builder? = null


    private var closeVideoDialog: CommonDialog.Builder? = null
    private var exitDialogBuilder: CommonDialog.Builder? = null
    private var isAnswerLoaded = false

    private var mediaPlayer: MediaPlayer? = null

	private var needOpenConsoleWebFlag = false

    private var isAutoPlay: Boolean = false

    private lateinit var mShopImageList: ArrayList<ShopFileBean>
    private lateinit var mShopVideoList: ArrayList<ShopFileBean>
    private var imageUrls = arrayListOf<String>()

    private var shopItemList = arrayListOf<VRShopItem>()

    private var currentIndex = 0
    private var currentTab = 0

    private lateinit var mVrGoodsDetaislBean: VrGoodsDetailsBean
    private var isHeadGoodsOffset = false

	private var shopDetail: VrShopDetailBean? = null

	private var answerShowing = true
	private var isOnlySpeakerRole = false

	private lateinit var mVrShopDetaisBean: VrShopDetailBean

	private var isDetailLoaded = false

	private var couponButton: TextView? = null
	private var closeImageView: ImageView? = null

	private var couponSheet: BottomSheetBehavior<LinearLayout>? = null
	private var goodsListSheet: ViewPagerBottomSheetBehavior<LinearLayout>? = null
	private var goodsListView: View? = null
	private var categoryView: View? = null
	private var allGoodsAdapter: AllGoodsAdapter? = null
	private var allGoodsAdapter2: AllGoodsAdapter? = null
	private var categoryList: List<VRListCategoryBean>? = null
	private var categoryNames: List<String>? = null
	private val checkBoxList = ArrayList<CheckBox>()
    private var goodsImageList: ArrayList<String> = arrayListOf()
	var goodsId: Int = -1
	private var roomId: Int = 0
	private var countDownSeconds = 60
	private var pageNum = 1

	private var goodsId2: Int? = null
	private var realTimeId: Long? = null
	private var hasInitShopSheet = false
	private var currentShopId: String? = null
	private var currentUrl: String = ""
	private var currentUrl2: String? = null
	private var pendingMessage: String? = null
	private var shopId: String = ""
	private var shopType: String = ""
	private var customerHeadImage: String = ""
	private var customerIdentity: String = ""
	private var customerNickname: String = ""
	private var customerAccid: String = ""
	private var virtualAccount: String = ""
	private var roomName: String = ""
	private var realTimeShopUrl: String = ""
    private var imageShowing = false
    private var collected = false
    private var goodsInfoBean: GoodsInfoBean? = null
	private var goodsDetailsShown = false

	private var selectedGoodsPosition = -1

    private var guideFlag = false

	var needTitleBar = true
	var pageTitle: String = ""


    /*** SP记录用户授权时间 */
    private val phoneAuthorizationTimeKey = "phoneAuthorizationTimeSP"

    /*** SP记录店铺数量 */
    private val distinctShopCountKey = "shopNum"

    /*** SP记录shopId */
    private val lastShopKey = "shopId"

    /*** SP记录保存时间 */
    private val dateKey = "date"

    private var isAuthorized = false

	private var loginOutReceiver: LoginOutBroadcastReceiver? = null
	private var sharePreferenceUtil: SharePreferenceUtil? = null

	private var pendingRequestCode = -1

	//保存图片到相册并通知媒体库扫描
	private var mHandler = object : Handler() {
		override fun handleMessage(msg: Message?) {
			super.handleMessage(msg)
			if (msg?.what == 0) {
				val path = msg.data.getString("path")
				if (!TextUtils.isEmpty(path)) {
					MyLogger.logInfoWithTag("pathImage", "" + path)
					val fileName = path?.let { it.substring(it.lastIndexOf("/") + 1, it.length) }
					MediaStore.Images.Media.insertImage(contentResolver, path, fileName, null)
					sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(path)))
				}
				ToastUtil.showToast("图片保存成功！", this@WebActivity)
			}
		}
	}


	inner class LoginOutBroadcastReceiver : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
			when (intent?.action) {
				"account_login_out_msg" -> {
					MyLogger.logErrorWithTag("VrBridges", "LoginOutBroadcastReceiver:" + intent.action)
					//通知js  收到退出登录的广播
					val json = JSONObject();
					json.put("code", "200")
					val methodName = "vrPageLogout"
					val url = "javascript:_app_callback('$methodName','$json')"
					webView.loadUrl(url)
				}
				else -> {
				}
			}
		}

	}

	override fun registerPresenter(): Class<WebPresenter> = WebPresenter::class.java

	override fun initView() {
		super.initView()
		setupViews()
		initWebView()
		parseIntent()
		initPageState()
		initJsInterface()
		initTitleBar()
		BuryPointUtils.buryPoint(this, "", "9173", currentUrl)
		val map = HashMap<String, String>()
		map["url"] = currentUrl
		UMengEventUtils.sendEvent(this, "", map)
		loadWebUrl()
		initScreenShot()
		initAnswerList()
		registerLoginOutReceiver()
		if (!currentUrl.contains("console")) {
			presenter.fetchData(88988)
		}
		newSharePosterDialog = PosterShareDialog(this)
		newSharePosterDialog?.setNewShare(true)
		newSharePosterDialog?.builder()
		takeLookPosterDialog = PosterShareDialog(this)
		takeLookPosterDialog?.setNeedTakeLook(true)
		takeLookPosterDialog?.builder()
	}

	//注册js交互接口
	private fun initJsInterface() {
		mJsInterface = WebJSInterface(this, webView)
		mVrJsInterface = WebVRJSInterface(this, webView)
		webView.addJavascriptInterface(mJsInterface, jsInterfaceName)
		webView.addJavascriptInterface(mVrJsInterface, vrJsInterfaceName)
	}

	override fun onResume() {
		super.onResume()
		lastResumeTime = System.currentTimeMillis()
	}

}
