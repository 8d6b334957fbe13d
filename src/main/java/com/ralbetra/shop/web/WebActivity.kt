/*
 * Hosts a web page in a CommonWebView and lays native panels over it: shop and goods detail bottom
 * sheets, a goods list by category, a coupon list, poster sharing, a phone-authorization prompt,
 * and the views of a voice or video take-look call. initView wires these in a fixed order: it
 * parses the intent after the WebView exists, and it loads the URL only after both JavaScript
 * bridges are registered. Calling initView again rebuilds the whole page. Server work goes through
 * the presenter under integer codes, and the answers come back into showResult or showMessage
 * under the same codes, so each request code and its result branch must stay paired. The page
 * hears back through _app_callback JavaScript calls. An action that needs an account stores its id
 * in loginAction and shows a login prompt, and dispatchAction runs it once onActivityResult sees a
 * successful login.
 */
package com.ralbetra.shop.web

import android.app.Activity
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
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.animation.AnimationUtils
import com.baidu.mapapi.utils.poi.BaiduMapPoiSearch
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.foundation.AppRouter
import com.ralbetra.park.foundation.EventMap
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.RxBusTools
import com.ralbetra.park.foundation.util.StatusBarUtil
import com.ralbetra.park.foundation.util.bar.StatusBarUtil2
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.shop.R
import kotlinx.android.synthetic.main.activity_web.*
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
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
import com.ralbetra.park.business.widget.SelectShopPopup
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.NetWorkUtils
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.util.TextHandleUtils as ShopTextHandleUtils
import com.google.gson.JsonObject
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.shop.data.bean.ShareCMSBean
import com.ralbetra.shop.data.bean.ShopGoodsBean
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.data.bean.VRConfigBean
import com.ralbetra.shop.data.bean.vr.CouponListForCBean
import com.ralbetra.shop.ui.adapter.VrAnswerAdapter
import android.animation.ObjectAnimator
import android.view.Gravity
import com.ralbetra.park.business.data.bean.SaveTakeLookBean
import com.ralbetra.park.business.data.bean.TakeLookInfo
import com.ralbetra.park.business.data.bean.TakeLookInfoBussiness
import com.ralbetra.park.business.data.bean.TakeLookInfoCustomer
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.utils.GsonUtils
import io.rong.calllib.RongCallClient
import io.rong.imlib.RongIMClient
import android.Manifest
import android.view.SurfaceView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.utils.RoundTransform
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import com.ralbetra.park.business.utils.BitmapUtils
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.shop.view.PermissionDialog
import com.xys.libzxing.zxing.encoding.EncodingUtils
import android.view.LayoutInflater
import com.ralbetra.park.publicview.utils.DateUtils
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import biz.laenger.android.vpbs.BottomSheetUtils
import com.ralbetra.park.business.ui.adapter.VPFragmentAdapter
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.foundation.wedget.StatusBarHeightView
import com.ralbetra.shop.ui.fragment.vr.VRGoodsListFragment
import com.google.android.material.tabs.TabLayout
import android.graphics.Paint
import com.ralbetra.shop.ui.fragment.vr.VRGoodsImageFragment
import com.ralbetra.shop.ui.fragment.vr.VRGoodsVideoFragment
import com.ralbetra.shop.util.CommonUtils
import android.graphics.Rect
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.view.StaggeredDividerItemDecoration
import kotlinx.android.synthetic.main.layout_vr_goods_details_head.view.*
import com.ralbetra.park.business.ui.poster.PosterActivity
import com.ralbetra.park.business.ui.video.MediaGalleryActivity
import com.ralbetra.park.business.utils.CommonUtils as BusinessCommonUtils
import com.ralbetra.park.business.utils.SharePoint
import com.ralbetra.park.tools.WXUtils
import com.ralbetra.shop.ui.login.LoginActivity
import androidx.cardview.widget.CardView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.poi.PoiParaOption
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.shop.Constant
import com.ralbetra.shop.util.IntenetUtil
import com.ralbetra.shop.util.MapUtils
import kotlinx.android.synthetic.main.layout_vr_shop_details_head.view.*
import com.ralbetra.park.business.data.bean.Label
import com.ralbetra.shop.data.bean.vr.CouponListForCItem
import android.content.IntentFilter
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.engine.GlideException
import com.ralbetra.park.business.ui.chat.RongMessageActivity
import com.ralbetra.shop.ui.order.PayOrderActivity
import com.google.gson.JsonParser

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(),
        WebContract.IWebView {

	//js交互接口名
	private val jsInterfaceName = "hybrid"
	/**
	 * The page reaches mJsInterface under jsInterfaceName and mVrJsInterface under this name.
	 * initJsInterface registers both before loadWebUrl starts the load.
	 */
	private val vrJsInterfaceName = "WebBridge"

	/**
	 * Both bridges are lateinit and are set only in initJsInterface. onDestroy, onBackPressed and
	 * the take-look methods call them, so none of those may run before initView.
	 */
	private lateinit var mJsInterface: WebJSInterface
	private lateinit var mVrJsInterface: WebVRJSInterface
	/**
	 * Each initWebView call creates a new WebView and adds it to contentLayout.
	 * showShopSelectPopup clears contentLayout and re-runs initView, which replaces this
	 * reference.
	 */
	private lateinit var webView: CommonWebView

	/**
	 * parseIntent stores the customerNickname extra in currentToken and the customerAccid extra in
	 * currentPhone. buildTakeLookInfoJson passes them as customer fields, and getShopName and
	 * getCustomerNickname both return currentPhone.
	 */
	private var currentToken: String? = null
	private var currentPhone: String? = null

	/**
	 * getRequestParams sends this as guideId only when it is non-empty.
	 */
	private var currentName: String? = null

	/**
	 * Set in onResume. onPause subtracts it from the current time to get the stay time.
	 */
	private var lastResumeTime: Long = 0

    companion object {
        const val LOGIN_REQUEST_CODE = 111
        const val EXTRA_URL = "URL"
        const val EXTRA_NEED_TITLE_BAR = "need_titleBar"
        const val EXTRA_TITLE_NAME = "titleName"
        const val EXTRA_ID="id";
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

		/**
		 * REQUEST_CODE_2, _3 and _4 equal the showResult keys 10002, 10003 and 10004.
		 * dispatchAction 8 and 9 pass 2 or 3 to requestShopData, and both branches of
		 * requestGoodsOrShopDetail send 4, so the presenter's answers land in those branches.
		 */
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

		/**
		 * This lives in the companion object, so every WebActivity instance shares the two-second
		 * double-tap window on the title bar's right text. It starts at 0, so the first tap never
		 * passes the test.
		 */
		private var lastClickTime: Long = 0

        const val WEB_URL = "URL"
        const val WEB_BAR_TITLE = "titleName"
        const val WEB_ID = ""
        const val EXTRA_FLAG = ""
        const val ACTION_VR_GOODS_DETAIL = 10001
        const val ACTION_VR_SHOP_DETAIL = 10002
        const val ACTION_VR_ANSWER_LIST = 10003
        const val ACTION_VR_SHOP_LIST = 10004
        const val ACTION_VR_QUESTION = 10005
        const val REQUEST_CODE = 111
        const val EXTRA_IS_B = "isB"
        const val EXTRA_TID = "tid"
        const val REQUEST_CODE_10001 = 10001
        const val REQUEST_CODE_10002 = 10002
        const val REQUEST_CODE_10003 = 10003
        const val REQUEST_CODE_10004 = 10004
        const val KEY_URL = "URL"
        const val KEY_NEED_TITLE_BAR = "need_titleBar"
        const val KEY_REAL_TIME_ID = "realTimeId"
        const val CODE_10001 = 10001
        const val CODE_10002 = 10002
        const val CODE_10003 = 10003
        const val CODE_10004 = 10004
        const val CODE_10005 = 10005
        const val CODE_111 = 111
        const val URL = "URL"
        const val TITLE_NAME = "titleName"
        const val TYPE = "type"
        const val REAL_TIME_ID = "realTimeId"
        const val ROOM_ID = "roomId"
        const val HIDE_RIGHT_TITLE = "hideRightTitle"
    }

    /**
     * Web-page share dialog. Either the title-bar share button or the 505050 result builds it on
     * first use, and onReceivedTitle copies each page title into it once it exists.
     */
    private var posterShareDialog: PosterShareDialog? = null
    /**
     * The shop poster share and the goods poster share both use newSharePosterDialog;
     * showSharePoster and showGoodsSharePoster each replace its shareListener before showing it.
     * takeLookPosterDialog serves showShareDialog. initView builds both dialogs.
     */
    private var newSharePosterDialog: PosterShareDialog? = null
    private var takeLookPosterDialog: PosterShareDialog? = null
    private var imageBottomSheet: BottomSheetBehavior<LinearLayout>? = null
    /**
     * Goods detail sheet, taken from vrGoodsLL by initGoodsHeadView the first time
     * showGoodsDetails runs. Until then it is null, and every goodsBottomSheet?. call does
     * nothing.
     */
    private var goodsBottomSheet: BottomSheetBehavior<LinearLayout>? = null
    /**
     * Twenty-second timer started by showCover. cancelCountDown stops it and clears this
     * reference.
     */
    private var countDownTimer: CountDownTimer? = null
    private lateinit var mVrAnswerAdapter: VrFloatAnswerAdapter
    private var imagePagerAdapter: VPNotifyFragmentAdapter? = null

    private var goodsNotifyAdapter: VPNotifyFragmentAdapter? = null

	private var screenShotDialog: ScreenShotDialog? = null
	private var screenShotListenManager: ScreenShotListenManager? = null

    /**
     * These dialogs are built on first use and reused. confirmDialogBuilder offers an incoming
     * live video, cancelDialogBuilder starts video, closeVideoDialog closes video and
     * exitDialogBuilder ends the take-look. dismissDialogs closes all four.
     */
    var confirmDialogBuilder: CommonDialog.Builder? = null
    private var cancelDialogBuilder: CommonDialog.Builder? = null


    private var closeVideoDialog: CommonDialog.Builder? = null
    private var exitDialogBuilder: CommonDialog.Builder? = null
    /**
     * Set when startTakeLook has to send the user to log in first. onActivityResult then adds type
     * 1 to the vrPageLogin callback and clears the flag.
     */
    private var isAnswerLoaded = false

    /**
     * Player for the ringing tone. playMusic creates it and releaseMusic sets it back to null.
     */
    private var mediaPlayer: MediaPlayer? = null

	private var needOpenConsoleWebFlag = false

    /**
     * dispatchAction 8 and 9 set this before a shop collection request. onRestart then reopens the
     * shop sheet once, if a token exists, and clears the flag.
     */
    private var isAutoPlay: Boolean = false
    private var imageUrls = arrayListOf<String>()

    private var shopItemList = arrayListOf<VRShopItem>()

    /**
     * Holds the type extra. loadShopDetail treats 0 as a timestamp request and any other value as
     * a shop request.
     */
    private var currentIndex = 0
    private var currentTab = 0
    /**
     * True when the goods pager starts with a head page before its videos and images. Every goods
     * page count and tab mapping adds one for that page.
     */
    private var isHeadGoodsOffset = false

	/**
	 * Shop detail from result 10001. requestAnswer and dispatchAction 5, 6, 8 and 9 read it.
	 */
	private var shopDetail: VrShopDetailBean? = null

	/**
	 * Guard that makes hideAnswer start its animation only on the first drag after showAnswer.
	 */
	private var answerShowing = true
	private var isOnlySpeakerRole = false

	/**
	 * True for a first page (from openShopSheet or the retry button) and false for load-more
	 * pages. appendGoods clears the existing items only while it is true.
	 */
	private var isDetailLoaded = false

	/**
	 * The claim button and claimed mark of the coupon tapped last. Result 3001 hides the button
	 * and shows the mark, so a second tap before the answer arrives changes which coupon is
	 * updated.
	 */
	private var couponButton: TextView? = null
	private var closeImageView: ImageView? = null

	/**
	 * Coupon sheet, taken again from couponLL on every showCouponList call.
	 */
	private var couponSheet: BottomSheetBehavior<LinearLayout>? = null
	/**
	 * Category list sheet, created by showGoodsList from vrGoodsListLL.
	 */
	private var goodsListSheet: ViewPagerBottomSheetBehavior<LinearLayout>? = null
	/**
	 * Headers of the two recycler lists: goodsListView is the shop header made by initViews, and
	 * categoryView is the goods header made by initGoodsHeadView. Both stay null until their sheet
	 * opens for the first time.
	 */
	private var goodsListView: View? = null
	private var categoryView: View? = null
	/**
	 * allGoodsAdapter lists the shop's goods under goodsListView, and allGoodsAdapter2 lists the
	 * recommended goods under categoryView.
	 */
	private var allGoodsAdapter: AllGoodsAdapter? = null
	private var allGoodsAdapter2: AllGoodsAdapter? = null
	/**
	 * The list given to buildCategoryCheckBoxes, which includes the leading All entry, so its
	 * index matches the pager page and checkBoxList.
	 */
	private var categoryList: List<VRListCategoryBean>? = null
	private var categoryNames: List<String>? = null
	/**
	 * One check box per category, in pager order. The chooser button indexes it by the pager's
	 * current item.
	 */
	private val checkBoxList = ArrayList<CheckBox>()
    /**
     * Image URLs for the goods pager, cleared and rebuilt on each renderGoodsDetails.
     */
    private var goodsImageList: ArrayList<String> = arrayListOf()
	/**
	 * Set from the goods detail result (4001) and sent as goodsId by dispatchAction 2. goodsId2 is
	 * the id that showGoodsDetails was asked to show.
	 */
	var goodsId: Int = -1
	/**
	 * Room number from the intent; a code-10 take-look save replaces it with the server's room.
	 */
	private var roomId: Int = 0
	private var countDownSeconds = 60
	private var pageNum = 1

	/**
	 * Goods id of the open goods sheet, set by showGoodsDetails. The collection, pay and share
	 * actions and loginSuccess read it and use 0 when it is null.
	 */
	private var goodsId2: Int? = null
	/**
	 * Take-look session id, from the intent or from a code-10 save. When it is non-null, a token
	 * exists and the room is open, the back press ends the session before anything else.
	 */
	private var realTimeId: Long? = null
	/**
	 * Makes openShopSheet build the shop sheet (initViews) only once.
	 */
	private var hasInitShopSheet = false
	/**
	 * Holds the customerHeadImage extra. buildTakeLookInfoJson passes it as the first customer
	 * field.
	 */
	private var currentShopId: String? = null
	private var currentUrl: String = ""
	private var currentUrl2: String? = null
	private var pendingMessage: String? = null
	/**
	 * Shop id last passed to showSharePoster. dispatchAction 7 uses it for the chat screen and the
	 * cover image path.
	 */
	private var shopId: String = ""
	private var shopType: String = ""
	private var customerHeadImage: String = ""
	private var customerIdentity: String = ""
	private var customerNickname: String = ""
	private var customerAccid: String = ""
	/**
	 * When this equals "app" and the user is on the business side, setVideoVisible shows the
	 * start-video button.
	 */
	private var virtualAccount: String = ""
	private var roomName: String = ""
	private var realTimeShopUrl: String = ""
    private var imageShowing = false
    /**
     * Shop collection state, set from the shop detail and flipped locally by results 10002 and
     * 10003. collected2 holds the goods collection state.
     */
    private var collected = false
    /**
     * Goods poster data kept for dispatchAction 4, together with selectedGoodsPosition.
     */
    private var goodsInfoBean: GoodsInfoBean? = null
	/**
	 * False until the first showGoodsDetails builds the goods header and its sheet.
	 */
	private var goodsDetailsShown = false

	/**
	 * Holds the goods id chosen through the goods share's chat option. dispatchAction 4 sends it
	 * as labelId.
	 */
	private var selectedGoodsPosition = -1

    /**
     * Copied from the goods detail. When it is true, the goods share buttons build a poster
     * instead of sharing the page directly.
     */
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

    /**
     * Argument of the last openShopSheet call. When it is true, the shop pager gets a head page,
     * so page counts add one and gotoMediaGallery subtracts one.
     */
    private var isAuthorized = false

	/**
	 * Registered only on VR pages, where shopUniqueId is non-empty.
	 */
	private var loginOutReceiver: LoginOutBroadcastReceiver? = null
	/**
	 * Preferences file named by phoneAuthorizationTimeKey, opened on first use by the visit
	 * counters.
	 */
	private var sharePreferenceUtil: SharePreferenceUtil? = null

	/**
	 * Prompt type from the last showPhoneAuthMsg call. The dialog's confirm button sends it with
	 * request 1009.
	 */
	private var pendingRequestCode = -1

	//保存图片到相册并通知媒体库扫描
	private var mHandler = object : Handler() {
		// Receives the what 0 message that saveShareImage's worker thread posts with the saved
		// file path. The Handler was created with the activity, so this runs on the main thread,
		// where toasts are allowed. An empty path does nothing.
		override fun handleMessage(msg: Message?) {
			super.handleMessage(msg)
			if (msg?.what == 0) {
				val path = msg.data.getString("path")
				if (!TextUtils.isEmpty(path)) {
					MyLogger.logInfoWithTag("pathImage", "" + path)
					// The display name is the text after the last slash, so dir/x.jpg becomes
					// x.jpg. A path with no slash keeps its whole text.
					val fileName = path?.let { it.substring(it.lastIndexOf("/") + 1, it.length) }
					MediaStore.Images.Media.insertImage(contentResolver, path, fileName, null)
					// Asks the media scanner to index the saved file so gallery apps can list it.
					sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(File(path!!))))
					ToastUtil.showToast("图片保存成功！", this@WebActivity)
				}
			}
		}
	}


	/**
	 * Forwards the logout broadcast to the page as vrPageLogout with code 200. Any other action is
	 * ignored.
	 */
	inner class LoginOutBroadcastReceiver : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
			when (intent?.action) {
				"account_login_out_msg" -> {
					MyLogger.logErrorWithTag("VrBridges", "LoginOutBroadcastReceiver:" + intent.action)
					//通知js  收到退出登录的广播
					val json = JSONObject();
					json.put("code", "200")
					val methodName = "vrPageLogout"
					// The JSON goes between single quotes inside a _app_callback call, the shape
					// every page callback in this class uses.
					val url = "javascript:_app_callback('$methodName','$json')"
					webView.loadUrl(url)
				}
				else -> {
				}
			}
		}

	}

	override fun registerPresenter(): Class<WebPresenter> = WebPresenter::class.java

	/**
	 * Order matters: views first, then the WebView, then the intent (which the title bar, tracking
	 * and load all read), then the bridges, and only then the page load. showShopSelectPopup calls
	 * this again after clearing contentLayout, and parseIntent keeps the new pageUrl because it
	 * only fills a blank one.
	 */
	override fun initView() {
		super.initView()
		setupViews()
		initWebView()
		parseIntent()
		loadShopDetail()
		initJsInterface()
		initTitleBar()
		// Page-view tracking, keyed by the URL about to load.
		BuryPointUtils.trackPvUv(this, "", "9173", pageUrl)
		val map = HashMap<String, Any>()
		map["url"] = pageUrl
		UMengEventUtils.sendEvent(this, "", map)
		loadWebUrl()
		initScreenShot()
		initAnswerList()
		registerLoginOutReceiver()
		// Config request 88988. Its result may open the goods or shop sheet on its own, so pages
		// whose URL contains console skip the request.
		if (!pageUrl.contains("console")) {
			presenter.loadAction(88988)
		}
		// Both share dialogs are built here. Their listeners are set later, just before each show.
		newSharePosterDialog = PosterShareDialog(this)
		newSharePosterDialog?.isNewShare = true
		newSharePosterDialog?.builder()
		takeLookPosterDialog = PosterShareDialog(this)
		takeLookPosterDialog?.isNeedTakeLook = true
		takeLookPosterDialog?.builder()
	}

	//注册js交互接口
	private fun initJsInterface() {
		// Each bridge receives the activity and the WebView, so its methods can call back into
		// this class.
		mJsInterface = WebJSInterface(this, webView)
		mVrJsInterface = WebVRJSInterface(this, webView)
		webView.addJavascriptInterface(mJsInterface, jsInterfaceName)
		webView.addJavascriptInterface(mVrJsInterface, vrJsInterfaceName)
	}

	override fun onResume() {
		super.onResume()
		lastResumeTime = System.currentTimeMillis()
	}

    private var mTitleName: String = ""
    /**
     * Read by parseIntent. When it equals shopUniqueId it means the shop itself: showCover loads
     * the shop cover and autoOpenConsoleSheet opens the shop sheet. Any other value is treated as
     * a goods id by autoOpenGoodsSheet and as the cover image name by showCover. loadShopDetail
     * parses it as a timestamp when currentIndex is 0.
     */
    private var shareContent: String = ""
    var shopUniqueId: String = ""

    fun d(): String = mTitleName

    fun e(): String = shopUniqueId
    /**
     * True when the current user fills the business side of a take-look (see
     * buildTakeLookInfoJson); isTakeLookActive returns it. parseIntent sets extraFlagInverse to
     * its negation only when it finds the flag, so without the flag extraFlagInverse stays false.
     */
    private var extraFlag = false
    private var extraFlagInverse = false
    private var currentState = 0
    /**
     * Action id to run after login. The default -1 has no branch in dispatchAction, so a login
     * with nothing pending runs nothing.
     */
    var loginAction: Int = -1
    /**
     * Parameters for the pending action. onActivityResult passes them to dispatchAction only when
     * they are non-blank, and action 12 clears them.
     */
    var hostTag = ""

    override fun onPause() {
        super.onPause()
        // Milliseconds since the last onResume: resumed at 1000 and paused at 6000 gives 5000. It
        // is sent under two tracking ids and as an event together with the URL.
        val stayTime = System.currentTimeMillis() - lastResumeTime
        BuryPointUtils.trackStayTime(this, "", "8860", stayTime.toString(), pageUrl)
        BuryPointUtils.trackStayTime(this, "", "9174", stayTime.toString(), pageUrl)
        val map = hashMapOf<String, Any>()
        map["url"] = pageUrl
        map["stayTime"] = stayTime
        UMengEventUtils.sendEvent(this, "", map)

    }
    override fun onStop() {
        // Releases the map POI search that openMapNearby may have opened before the activity
        // stops.
        BaiduMapPoiSearch.finish(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        MyLogger.logErrorWithTag("VrBridge", "onDestroy()")
        // The WebView is destroyed first. Then the bridges are stopped, the screenshot listener
        // removed, the dialogs closed, the countdown cancelled and the logout receiver
        // unregistered.
        webView.destroy()
        mVrJsInterface.pauseVideo()

        mJsInterface.destroyBridge()
        if (screenShotListenManager != null)
            screenShotListenManager!!.stopListener()
        if (screenShotDialog != null && screenShotDialog!!.isShowing()) {
            screenShotDialog!!.hide()
        }
        cancelCountDown()
        dismissDialogs()
        unregisterLoginOutReceiver()
        if (posterShareDialog != null && posterShareDialog!!.isShowing()) {
            posterShareDialog!!.hide()
        }
        if (newSharePosterDialog != null && newSharePosterDialog!!.isShowing()) {
            newSharePosterDialog!!.hide()
        }
        if (takeLookPosterDialog != null && takeLookPosterDialog!!.isShowing()) {
            takeLookPosterDialog!!.hide()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful login under LOGIN_REQUEST_CODE is handled. The page gets vrPageLogin
        // with the new token, the VR bridge's toggleMic runs, and the action stored in loginAction
        // follows.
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
            // hostTag goes along only when it is non-blank; that is how action 12 receives its
            // payment JSON.
            if (!VerifyUtils.isBlank(hostTag)) {
                dispatchAction(loginAction, hostTag)
            } else
                dispatchAction(loginAction)
            MyLogger.logDebugWithTag("webLogin", "loginType:$loginAction")
        }
    }

    override fun onRestart() {
        super.onRestart()
        // After a shop collection, where dispatchAction 8 or 9 set isAutoPlay, the shop sheet
        // reopens once when the user returns to this activity.
        if (BaseManager.hasToken() && isAutoPlay) {
            isAutoPlay = false
            openShopSheet("", false)
        }
        Log.e(TAG, "onRestart")
    }

    override fun finish() {
        super.finish()
        // The event is posted after super.finish, so listeners learn that the web page closed.
        // Every finish path posts it, including showLoadError and the back button.
        val baseEvent = EventMap.BaseEvent()
        baseEvent.code = EventMap.eventCode1002
        baseEvent.message = EventMap.tagWeb
        RxBusTools.post(baseEvent)
    }


    override fun onBackPressed() {
        when {
            // A logged-in user in an open take-look room ends the session (code 30 with finish)
            // instead of going back. onTakeLookSaved then exits the room and the IM session and
            // finishes.
            BaseManager.hasToken() && realTimeId != null -> {
                if (mVrJsInterface.isRoomOpen()) {
                    requestEndTakeLook(true)
                    return
                }
            }
        }
        // Otherwise the IM session is left, and the first open sheet is hidden, checked in this
        // order: shop, goods detail, goods list, coupons. With no sheet open the WebView goes back
        // one page, and with no history the activity finishes.
        mVrJsInterface.exitIM()
        runOnUiThread {
            if (answerSheet?.state == BottomSheetBehavior.STATE_EXPANDED || answerSheet?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                answerSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            } else if (goodsBottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED || goodsBottomSheet?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                goodsBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            } else if (goodsListSheet?.state == BottomSheetBehavior.STATE_EXPANDED || goodsListSheet?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                goodsListSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            } else if (couponSheet?.state == BottomSheetBehavior.STATE_EXPANDED || couponSheet?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                couponSheet?.state = BottomSheetBehavior.STATE_HIDDEN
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
        // Without extras nothing is read, and every field keeps its default.
        val bundle = this.intent.extras
        if (bundle != null) {
            // A pageUrl that is already set, by showShopSelectPopup, wins over the URL extra.
            if (VerifyUtils.isBlank(pageUrl)) {
                pageUrl = bundle.getString(WEB_URL, "")
            }
            mTitleName = bundle.getString(WEB_BAR_TITLE, "")

            // A shop_id extra marks a VR shop page. The id becomes shopUniqueId, which later
            // selects the cover screen, the logout receiver, the gallery prompt and the shop
            // sheets. The title bar is hidden under a transparent status bar.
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
            // type and realTimeId are read only when present. Without the extra, realTimeId stays
            // null and onBackPressed skips the end-of-session check.
            if (bundle.containsKey("type")) {
                currentIndex = bundle.getInt("type", 0)
            }
            if (bundle.containsKey("realTimeId")) {
                realTimeId = bundle.getLong("realTimeId", 0L)
            }
            // The customer extras go into fields with other names: customerHeadImage to
            // currentShopId, customerIdentity to currentUrl2, customerNickname to currentToken and
            // customerAccid to currentPhone. buildTakeLookInfoJson reads them in that layout.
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
            // roomId is read as an Int, with 0 when the extra is missing.
            if (bundle.containsKey("roomId")) { //房间号
                roomId = bundle.getInt("roomId", 0)
            }
            if (bundle.containsKey("virtualAccount")) {
                virtualAccount = bundle.getString("virtualAccount", "")
            }
            if (bundle.containsKey(EXTRA_FLAG)) {
                extraFlag = bundle.getBoolean(EXTRA_FLAG, false)
                extraFlagInverse = !extraFlag
            }
            if (bundle.containsKey("")) {
                currentName = bundle.getString("", "")
            }
            MyLogger.logErrorWithTag("VrBridge", "pageUrl:" + pageUrl)
        }
    }

    private val handler = object : Handler() {}


    private fun setupViews() {
        // goods_order and fromCustomerFragment show the right text in white, and hideRightTitle
        // hides it. The checks run in that order, so hideRightTitle overrides goods_order, and
        // fromCustomerFragment, checked last, shows the text again.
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

        // Empty text closes the page. On the customer screen a tap picks a shop: with no cached
        // list it asks for one (10009), and showResult 10009 stores the list and opens the popup.
        // Otherwise it opens a goods-rank page in a new web screen with the blue title bar.
        tv_goods_order.setOnClickListener {
            if (tv_goods_order.text == "") {
                finish()
            } else if (intent.hasExtra("fromCustomerFragment")) {
                if (shopItemList.size == 0) {
                    presenter.notifyFlag(10009, false)
                } else {
                    showShopSelectPopup()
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

        // Toggles the floating question list and plays the arrow animation. Then, if the open
        // panel has no questions yet, it requests them: by goods id when the goods panel shows, or
        // by shop id when the shop panel shows.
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
                if (mVrAnswerAdapter.getData()?.size == 0) {
                    requestGoodsOrShopDetail(vrGoodsDetailsBean?.goodsInfo?.goodsId!!, "")
                    return@setOnClickListener
                }
            }
            if (shop_list_fl.visibility == View.VISIBLE) {
                if (mVrAnswerAdapter.getData()?.size == 0) {
                    requestGoodsOrShopDetail(0, shopDetail?.shopUniqueId!!)
                }
            }
        }
    }


    /**
     * URL to load, from the intent or set by showShopSelectPopup. The share button overwrites it
     * with the WebView's current URL.
     */
    private var pageUrl: String = ""

    /**
     * The page that loadWebUrl loaded: only its origin is trusted, whichever page the share reads later.
     */
    private var loadedPageUrl: String = ""

    private var extraVideoList: String = ""

    private fun showShopSelectPopup() {
        val selectPopup: SelectShopPopup = SelectShopPopup(this, shopItemList,
                object : SelectShopPopup.OnSelectShopListener {
                    override fun onSelected(shop: VRShopItem) {
                        // Choosing a shop builds a user-info URL from the shop id, the im_count
                        // extra and the token, then rebuilds the whole page through initView.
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
        // hideAnswer plays this enter animation, and showAnswer plays the exit one.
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
        // The floating list shows at most five questions (see result 10004). Tapping one sends
        // that question to the guide.
        mVrAnswerAdapter = VrFloatAnswerAdapter(this, imageUrls)
        rv_answer.layoutManager = LinearLayoutManager(this)
        rv_answer.adapter = mVrAnswerAdapter
        mVrAnswerAdapter.setOnItemClick(object : VrFloatAnswerAdapter.OnItemClick {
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
            // Both branches send the same tracking event. With neither panel visible, nothing is
            // tracked.
            BuryPointUtils.trackClick(this, "", "9179", content, shopUniqueId, "")
        } else if (shop_list_fl.visibility == View.VISIBLE) {
            BuryPointUtils.trackClick(this, "", "9179", content, shopUniqueId, "")
        }
        //提问请求参数
        val questObject: JsonObject
        // With the goods panel visible, the question carries the goods tagId and that goods' shop.
        // Otherwise it uses the shop detail, which must already be loaded. The answer to 10005 is
        // a toast.
        if (goods_details_fl.visibility == View.VISIBLE) {
            questObject = ParamsBuilder.create()
                    .addNumber("tagId", vrGoodsDetailsBean?.goodsInfo?.tagId!!)
                    .addString("shopUniqueId", vrGoodsDetailsBean?.shopInfo?.shopUniqueId!!)
                    .addString("question", content)
                    .toJsonObject()
        } else {
            questObject = ParamsBuilder.create()
                    .addString("shopUniqueId", shopDetail!!.shopUniqueId)
                    .addString("question", content)
                    .toJsonObject()
        }
        presenter.reportJson(10005, questObject, false)
    }

    /**
     * 初始化导航栏
     */
    private fun initTitleBar() {
        // Back first walks the WebView history and only then falls back to onBackPressed and its
        // sheet handling.
        common_bar.setTitle("")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                onBackPressed()
            }
        }
            })
        if (extraVideoList == "") {
            common_bar.setRightTextHide("")
            common_bar.setOnRightClick(object : NativeTitleBar.OnRightClickListener {
                override fun onRightClick(v: View) {
                    // Two taps within 2000 ms go home. Taps at 10000 and 11500 differ by 1500, so
                    // the second tap resets the city and opens MainActivity's first tab.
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
        // The share button appears only on non-VR pages.
        if (TextUtils.isEmpty(shopUniqueId) && pageUrl.contains("")) {

            common_bar.setRightImg(R.mipmap.icon_web_share)
            common_bar.setOnRightImgClick(object : NativeTitleBar.OnRightClickListener {
                override fun onRightClick(v: View) {
                // Reads the page the user is on now, not the one first loaded, and stores it in
                // pageUrl.
                pageUrl = webView.url ?: pageUrl
                // The first branch asks the presenter for share data (505050) using a value from
                // the URL query, and only when that value is non-empty; showResult 505050 then
                // fills and shows posterShareDialog. The second branch builds the web-share dialog
                // on first use and shares the URL directly.
                if (pageUrl.contains("")) {
                    val map = ShopTextHandleUtils.parseQueryParams(pageUrl)
                    map?.let {
                        val spaceId = map.get("")
                        if (!TextUtils.isEmpty(spaceId)) {
                            presenter.reportText(505050, spaceId ?: "")
                        }
                    }
                    BuryPointUtils.trackClick(this@WebActivity, "", "9177", pageUrl, "", "", "")
                    UMengEventUtils.sendEvent(this@WebActivity, "", hashMapOf<String, Any>("url" to pageUrl))
                } else {
                    if (posterShareDialog == null) {
                        posterShareDialog = PosterShareDialog(this@WebActivity)
                        posterShareDialog?.isWebShare = true
                        posterShareDialog?.builder()
                    }
                    posterShareDialog?.setUrl(pageUrl)
                    posterShareDialog?.isCMSUrl = false
                    posterShareDialog?.show()
                }
            }
            })
        }
    }

    private fun loadWebUrl() {
        // Only http and https URLs load; any other URL shows the empty view. With no network, the
        // network view shows and no load is attempted.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        if (!TextUtils.isEmpty(pageUrl) && pageUrl.startsWith("http")) {
            if (NetWorkUtils.isNetworkAvailable()) {
                MyLogger.logError("url:" + pageUrl)
                // Recorded just before loading, so isPageOrigin compares against the page actually
                // loaded and not against later changes to pageUrl.
                loadedPageUrl = pageUrl
                webView.loadUrl(pageUrl)
            } else {
                contentLayout.showNet()
            }
        } else {
            contentLayout.showEmpty()
        }
    }

    private fun isPageOrigin(origin: Uri?): Boolean {
        // True only when an origin and a loaded page both exist, the page has a host, the hosts
        // match ignoring case and the schemes match. For a page loaded over https, an http origin
        // on the same host gives false.
        if (origin == null || TextUtils.isEmpty(loadedPageUrl)) {
            return false
        }
        val page = Uri.parse(loadedPageUrl)
        val pageHost = page.host
        return !TextUtils.isEmpty(pageHost)
                && pageHost.equals(origin.host, ignoreCase = true)
                && page.scheme.equals(origin.scheme, ignoreCase = true)
    }

    private fun initWebView() {
        // Builds a new WebView on each call and attaches the clients that drive the loading views,
        // the title and permission requests.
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
                // Cancels every alert so no dialog appears. Returning true tells the WebView the
                // alert was handled.
                result?.cancel()
                return true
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
                // Resource requests such as camera or microphone are granted in full only for the
                // loaded page's scheme and host, and denied for any other origin.
                if (isPageOrigin(request.origin)) {
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // The page title feeds both the title bar and the web-share dialog.
                common_bar.setTitle(title + "")
                posterShareDialog?.title = title ?: ""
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
                // VR pages show the cover screen with its 20-second timeout; other pages show the
                // spinner.
                if (!TextUtils.isEmpty(shopUniqueId)) {
                    showCover()
                } else {
                    showLoading()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                MyLogger.logErrorWithTag("webView", "shouldOverrideUrlLoading")
                MyLogger.logError(url!!)
                // Only the loaded page's own site opens here, where the app's JavaScript bridges are; another opens outside.
                if (isPageOrigin(Uri.parse(url)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (view != null) {
                        view.loadUrl(url)
                    }
                } else {
                    // URLs from other sites go to whichever app handles ACTION_VIEW. If no app
                    // can, the exception is swallowed and nothing opens.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: Exception) {
                        return true
                    }
                }

                // Returning true means the WebView never navigates by itself; every load here is
                // an explicit loadUrl.
                return true
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                MyLogger.logErrorWithTag("webView", "onReceivedError" + description)
                // Only non-VR pages hide the spinner here. The VR cover goes away through
                // showLoading3 or the timeout.
                if (TextUtils.isEmpty(shopUniqueId)) {
                    hideLoading()
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                MyLogger.logErrorWithTag("webView", "onReceivedSslError" + error)
                // Any certificate error cancels the load.
                handler?.cancel()
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                MyLogger.logErrorWithTag("webView", "onReceivedHttpError" + errorResponse)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (view != null) {
                    // Clears blockNetworkImage so the finished page fetches its network images.
                    view.settings?.blockNetworkImage = false
                }
                super.onPageFinished(view, url)
                if (TextUtils.isEmpty(shopUniqueId)) {
                    hideLoading()
                }
            }
        });
    }


    private var extraString: String? = null
    private var currentPage = 0

    private fun loadShopDetail() {
        try {
            // Runs only with a token and a non-blank shareContent. With currentIndex 0 the value
            // must be a number: 1700 sends that timestamp, while abc throws NumberFormatException,
            // which is logged, and nothing is sent.
            if (BaseManager.hasToken() && !VerifyUtils.isBlank(shareContent)) {
                if (currentIndex == 0) {
                    presenter.setTimestamp(java.lang.Long.parseLong(shareContent))
                } else {
                    val params = JsonObject()
                    params.addProperty("shopUniqueId", shareContent)
                    presenter.sendPayload(params)
                }
            }
        } catch (e: NumberFormatException) {
            Log.e(TAG, e.message)
        }
    }

    override fun showLoading() {
        // Spinner for non-VR pages; result 4000 and showMessage 4000 also hide it.
        findViewById<LinearLayout>(R.id.web_loading).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<LinearLayout>(R.id.web_loading).visibility = View.GONE
    }

    private var collected2 = false

    /**
     * Only result 4001 assigns this. dispatchAction 0 and 3 and requestAnswer read it, so they
     * must not run before a goods detail has arrived.
     */
    private lateinit var vrGoodsDetailsBean: VrGoodsDetailsBean

    private var commonDialogBuilder: CommonDialog.Builder? = null

    private var commonDialogBuilder2: CommonDialog.Builder? = null

    /**
     * Results arrive under the code of the presenter request. Codes not listed here are ignored.
     */
    override fun showResult(what: Int, result: Any?) {
        when (what) {
            201 -> {
                // 201 and 202 fill the shop and goods poster views that saveShareImage captures.
                bindShopInfo(result as ShopInfoBean)
            }
            202 -> {
                fillPosterView(result as GoodsInfoBean)
            }
            1009 -> {
                // Request 1009, sent from the phone-auth dialog, succeeded. showPhoneAuthMsg stops
                // prompting once this flag is set.
                BaseManager.isPhoneAuthorization = true
            }
            3000 -> {
                showCouponList(result as CouponListForCBean)
            }
            3001 -> {
                // The coupon was claimed: the tapped coupon's button hides and its claimed mark
                // shows, then unauthorized users get the discount prompt (type 5).
                couponButton?.visibility = View.GONE
                closeImageView?.visibility = View.VISIBLE
                ToastUtil.showLongSuccessToast("恭喜领取成功，可在我的页面查看", this)
                showPhoneAuthMsg(5)
            }
            4000 -> {
                result?.let {
                    val shopList = it as List<ShopGoodsDetailBean>

                    // Recommendations come as a single page, so every answer turns load-more off.
                    // A non-empty list replaces the items; an empty or null one clears them.
                    findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).setHasLoadMore(false)

                    if (shopList.isNotEmpty()) {
                        appendShopGoods(shopList)
                    } else {
                        clearShopGoods()
                    }

                } ?: run {
                    clearShopGoods()
                }

                hideLoading()
            }
            4001 -> {
                findViewById<RelativeLayout>(R.id.rl_flow_answer_parent).visibility = View.VISIBLE
                // guideFlag true hides the question float and the goods introduction. The detail
                // is then rendered and the goods' question list requested (10004).
                vrGoodsDetailsBean = result as VrGoodsDetailsBean
                if (vrGoodsDetailsBean.guideFlag!!) {
                    findViewById<RelativeLayout>(R.id.rl_answer_layout).visibility = View.GONE
                    categoryView?.findViewById<View>(R.id.layout_goods_introduce)?.visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.rl_answer_layout).visibility = View.VISIBLE
                    categoryView?.findViewById<View>(R.id.layout_goods_introduce)?.visibility = View.VISIBLE
                }
                // goodsId comes from the detail, while goodsId2 keeps the id that was requested.
                goodsId = vrGoodsDetailsBean?.goodsInfo?.goodsId!!
                renderGoodsDetails(vrGoodsDetailsBean)
                requestGoodsOrShopDetail(vrGoodsDetailsBean?.goodsInfo?.goodsId!!, "")
            }
            4005 -> {
                // 4005 means the goods was removed from the collection and 4006 that it was added.
                // dispatchAction 1 chooses which one to send from collected2.
                collected2 = false
                setCollectionSelected(false)
            }
            4006 -> {
                collected2 = true
                setCollectionSelected(true)
                showPhoneAuthMsg(2)
            }
            5000 -> {
                showGoodsList(result as List<VRListCategoryBean>)
            }
            10001 -> {
                findViewById<RelativeLayout>(R.id.rl_flow_answer_parent).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_answer_layout).visibility = View.VISIBLE
                shopDetail = result as VrShopDetailBean
                bindShopDetail(shopDetail!!)
            }
            10002 -> {
                // Answer to the small collection button (action 8). The local state flips and the
                // icon and label follow. Becoming collected also shows phone-auth prompt type 2.
                if (collected) {
                    findViewById<ImageView>(R.id.iv_collection).setImageResource(R.mipmap.vr_optimize_collection)
                    collected = false
                    findViewById<TextView>(R.id.tv_shop_collection).text = "收藏"
                } else {
                    findViewById<ImageView>(R.id.iv_collection).setImageResource(R.mipmap.vr_optimize_collection_select)
                    collected = true
                    findViewById<TextView>(R.id.tv_shop_collection).text = "已收藏"
                    showPhoneAuthMsg(2)
                }
            }
            10003 -> {
                // Answer to the wide collection button (action 9). The selected and unselected
                // labels swap, and the prompt shows in both cases.
                if (collected) {
                    findViewById<TextView>(R.id.tv_shop_collection_unselect).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_shop_collection_select).visibility = View.GONE
                    collected = false
                } else {
                    findViewById<TextView>(R.id.tv_shop_collection_select).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_shop_collection_unselect).visibility = View.GONE
                    collected = true
                }
                showPhoneAuthMsg(2)
            }
            10004 -> {
                // 最多显示前 5 条问题
                val list = result as ArrayList<String>
                // mVrAnswerAdapter is lateinit and must be set up before a 10004 result arrives.
                mVrAnswerAdapter?.getData()?.clear()
                // With 7 questions the float gets the first 5, while each grid below gets all 7.
                if (list.size > 5) {
                    mVrAnswerAdapter?.getData()?.addAll(list.subList(0, 5))
                } else {
                    mVrAnswerAdapter?.getData()?.addAll(list)
                }
                mVrAnswerAdapter.notifyDataSetChanged()

                // Each header that exists gets a new two-column grid of the full list, and tapping
                // an item sends that question.
                if (goodsListView != null) {
                    val answerAdapter = VrAnswerAdapter(this, list)
                    val manager = GridLayoutManager(this, 2)
                    val view = goodsListView?.findViewById<View>(R.id.rv_answer_grid)!!
                    val vrAnswerAdapter = view as RecyclerView
                    vrAnswerAdapter.layoutManager = manager
                    vrAnswerAdapter.adapter = answerAdapter
                    answerAdapter.setOnItemClick(object : VrAnswerAdapter.OnItemClick {
                        override fun onItemClick(content: String) {
                            requestAnswer(1, content)
                        }
                    }) // 设置回调，获取问题文字
                }
                if (categoryView != null) {
                    val categoryAnswerAdapter = VrAnswerAdapter(this, list)
                    val categoryManager = GridLayoutManager(this, 2)
                    val view = categoryView?.findViewById<View>(R.id.rv_answer_grid)!!
                    val categoryAnswerView = view as RecyclerView
                    categoryAnswerView.layoutManager = categoryManager
                    categoryAnswerView.adapter = categoryAnswerAdapter
                    categoryAnswerAdapter.setOnItemClick(object : VrAnswerAdapter.OnItemClick {
                        override fun onItemClick(content: String) {
                            requestAnswer(1, content)
                        }
                    }) // 设置回调，获取问题文字
                }
            }
            10005 -> {
                ToastUtil.showToast("您的问题已发送给导购！", this)
            }
            10009 -> {
                // Stores the shop list requested by the title bar's right text and opens the
                // picker.
                shopItemList = result as ArrayList<VRShopItem>
                showShopSelectPopup()
            }
            88988 -> {
                // Only a non-null config with latestVersion true tries both auto-openers.
                // shareContent decides which of them acts.
                if (result != null) {
                    val versionBean = result as VRConfigBean
                    if (versionBean.latestVersion == true) {
                        autoOpenGoodsSheet()
                        autoOpenConsoleSheet()
                    }
                }
            }
            100222 -> {
                result?.let {
                    val goodsBean = it as ShopGoodsBean
                    // Load-more stays on while currentPage differs from pages: with pages 3 and
                    // currentPage 3 it stops.
                    findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).setHasLoadMore(currentPage != goodsBean.pages)
                    goodsBean.list?.let {
                        if (it.isNotEmpty()) {
                            goodsListView?.findViewById<TextView>(R.id.vrShopShopMoreTV)?.visibility = View.VISIBLE
                            appendGoods(it)
                        } else {
                            // An empty first page hides the more label; an empty later page only
                            // stops loading.
                            if (currentPage == 1) {
                                goodsListView?.findViewById<TextView>(R.id.vrShopShopMoreTV)?.visibility = View.GONE
                                findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).setHasLoadMore(false)
                            } else {
                                findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).setHasLoadMore(false)
                            }
                        }
                    } ?: run {
                        goodsListView?.findViewById<TextView>(R.id.vrShopShopMoreTV)?.visibility = View.GONE
                        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).setHasLoadMore(false)
                    }
                } ?: run {
                    goodsListView?.findViewById<TextView>(R.id.vrShopShopMoreTV)?.visibility = View.GONE
                    findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).setHasLoadMore(false)
                }
            }
            505050 -> {
                result?.let {
                    val shareCMSBean = it as ShareCMSBean
                    // The CMS share uses shareDesc as its title, or pageTitle when shareDesc is
                    // empty, and shares the normalized page URL.
                    if (posterShareDialog == null) {
                        posterShareDialog = PosterShareDialog(this)
                        posterShareDialog?.isWebShare = true
                        posterShareDialog?.builder()
                    }
                    if (!TextUtils.isEmpty(shareCMSBean.shareDesc)) {
                        posterShareDialog?.title = shareCMSBean.shareDesc ?: ""
                    } else if (!TextUtils.isEmpty(shareCMSBean.pageTitle)) {
                        posterShareDialog?.title = shareCMSBean.pageTitle ?: ""
                    }
                    posterShareDialog?.img = shareCMSBean.previewImgUrl ?: ""
                    posterShareDialog?.setUrl(ShopTextHandleUtils.normalizeCmsUrl(pageUrl))
                    posterShareDialog?.isCMSUrl = true
                    posterShareDialog?.show()
                }

            }
        }
    }

    /**
     * Failures show the message as a toast. For 4000 the fail layout also appears, and its retry
     * button asks for the recommendations again.
     */
    override fun showMessage(what: Int, result: String?) {
        when (what) {
            201, 202, REQUEST_CODE_2 -> {
                ToastUtil.showSuccessToast(result, this)
            }
            1009, 3000, 3001, 505050 -> {
                ToastUtil.showSuccessToast(result, this)
            }
            4000 -> {
                ToastUtil.showSuccessToast(result, this)
                resetGoodsStatusLayout()
                hideLoading()
            }
            100222 -> {
                ToastUtil.showSuccessToast(result, this)
            }
            4001, 4005, 4006, 5000, 88988 -> {
                ToastUtil.showSuccessToast(result, this)
            }
        }
    }

    fun getShopName(): String {
        // Returns the customerAccid extra stored in currentPhone, or an empty string without it.
        // getCustomerNickname returns the same field.
        return currentPhone ?: ""
    }

    fun hasPageTitle(): Boolean {
        return !TextUtils.isEmpty(currentUrl)
    }

    override fun getRequestParams(): JsonObject {
        // Request body the presenter asks for: the shop id and user id, plus guideId only when
        // currentName is non-empty.
        val paramaObj = JsonObject()
        paramaObj.addProperty("shopUniqueId", shopUniqueId)
        paramaObj.addProperty("userId", BaseManager.userId)
        if (!TextUtils.isEmpty(currentName)) {
            paramaObj.addProperty("guideId", currentName)
        }
        return paramaObj
    }

    override fun onTakeLookSaved(data: SaveTakeLookBean, code: Int, finishPage: Boolean) {
        // These codes match the sendFlag calls: 10 from requestTakeLook, 20 from
        // requestRejectTakeLook and 30 from requestEndTakeLook.
        when (code) {
            10 -> {
                roomId = data.roomId?.toInt() ?: 0
                // waitTimeout defaults to 60 when the save carries none. getWaitTimeout returns
                // this mode for the customer side.
                mode = data.waitTimeout?.toInt() ?: 60
                realTimeId = data.realTimeId?.toLong()
                mVrJsInterface.release()
            }
            20 -> {
            }
            30 -> {
                mVrJsInterface.exitRoom()
                // finishPage is true only on the back-press path. pauseTakeLook closes the room
                // but keeps the page.
                if (finishPage) {
                    mVrJsInterface.exitIM()
                    finish()
                }
            }
        }
    }

    override fun getRealTimeId(): Long? {
        return realTimeId
    }

    override fun otherFlag(): Boolean {
        // Returns !extraFlag when the flag extra was present, and false otherwise.
        return extraFlagInverse
    }

    override fun otherAction() {
        onBackPressed()
    }
    //app使用的带逛时长，取自服务器
    private var mode = 0

    fun showToastView(msg: String) {
        // The hang-up text gets special handling. If the room is still open, a dialog lets the
        // user stay or leave, and leaving goes back. Otherwise a customer gets the busy-guide
        // prompt. Other texts appear as a toast on the business side; customers see the phone-auth
        // prompt instead until they are authorized, then a toast.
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
                        showPhoneAuthMsg(1)
                    }
                }
            }
        } else {
            if (isTakeLookActive()) {
                ToastUtil.showSuccessToast(msg, this)
            } else {
                runOnUiThread {
                    if (!BaseManager.isPhoneAuthorization) {
                        showPhoneAuthMsg(1)
                    } else {
                        ToastUtil.showSuccessToast(msg, this)
                    }
                }
            }
        }

    }

    /**
     * The three take-look requests differ only in their code, and onTakeLookSaved receives the
     * same code back.
     */
    fun requestTakeLook() {
        presenter.sendFlag(10, false)
    }

    fun requestRejectTakeLook() {
        presenter.sendFlag(20, false)
    }

    fun requestEndTakeLook(finishFlag: Boolean = false) {
        // finishFlag true also finishes the page after the room closes.
        presenter.sendFlag(30, finishFlag)
    }

    fun getCustomerNickname(): String {
        return currentPhone ?: ""
    }

    fun getRoomId(): Int {
        return roomId
    }

    fun getWaitTimeout(): Int {
        // The business side always waits 60 seconds. The customer side uses the server's value
        // from the last code-10 save, which is 0 before any save.
        return if (extraFlag) 60 else mode
    }

    fun buildTakeLookInfoJson(): String {
        // Builds the take-look info for the page. On the business side, the customer part comes
        // from the intent extras and the business part from the logged-in user. On the customer
        // side, the customer part is the logged-in user and the business part holds only the room
        // and session ids. The last argument is 3 or 4 to match.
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
        // Combines the logged-in user as the customer with business data supplied by the caller,
        // marked 4 like the customer-side build.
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

    fun getBussinessInfo(): TakeLookInfoBussiness? {
        // Business side only: the same fields as buildTakeLookInfoJson's business part, except
        // that the IM user id takes the slot where that one puts the mobile number. Customers get
        // null.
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

    fun onTakeLookDialogClick(v: View) {
        // Handles the take-look overlay buttons by view id. The three confirm dialogs are built on
        // first use and reused.
        when (v.id) {
            R.id.vrCloseTakeLookBtn -> {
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
                                // Confirming start-video calls disableCamera on the bridge, shows
                                // the loading text and hides the button until video arrives.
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
                                // Closing video turns off the local camera, clears both video
                                // containers, returns the WebView to full size and hides the close
                                // buttons, so the voice call continues alone.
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
                // Sends phone authorization (1009) with the prompt type stored by
                // showPhoneAuthMsg. Result 1009 then marks the user as authorized.
                findViewById<FrameLayout>(R.id.takeLookDialog).visibility = View.GONE
                presenter.sendTextWithCode(1009, shopUniqueId, pendingRequestCode)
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

    fun setTakeLookView(isTakeLook: Boolean) {
        // Any earlier overlay is removed first, so repeated calls never stack overlays.
        if (findViewById<FrameLayout>(R.id.webViewBtnView).childCount > 0)
            findViewById<FrameLayout>(R.id.webViewBtnView).removeAllViews()
        if (isTakeLook) {
            // Shrinking the WebView into the corner box leaves the video behind it visible at full
            // size.
            animateScaleTranslation(webView, true)
            val takeLookView = View(this)
            takeLookView.layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            // 全屏空点击事件，拦截对下层 webView 的点击
            takeLookView.setOnClickListener { }

            findViewById<FrameLayout>(R.id.webViewBtnView).addView(takeLookView)

            // A 93 x 201 dp tap target sits at the top right, 44 dp down and 10 dp in, over the
            // shrunken WebView. Tapping it restores the WebView and scales the current full-screen
            // surface back to normal: local on the business side, remote otherwise.
            val view = View(this)
            val params = FrameLayout.LayoutParams(
                ScreenUtil.dp2px(this, 93f),
                ScreenUtil.dp2px(this, 201f)
            )
            params.setMargins(0, ScreenUtil.dp2px(this, 44f), ScreenUtil.dp2px(this, 10f), 0)
            params.gravity = Gravity.RIGHT
            view.layoutParams = params
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    setTakeLookView(false)
                    if (isTakeLookActive()) {
                        animateScaleTranslation(mVrJsInterface.getLocalSurface()!!, false)
                        findViewById<FrameLayout>(R.id.vrCloseTakeLookFL).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.vrVideoCloseFL).visibility = View.GONE
                    } else {
                        animateScaleTranslation(mVrJsInterface.getRemoteSurface()!!, false)
                    }
                }
            })
            findViewById<FrameLayout>(R.id.webViewBtnView).addView(view)
        } else {
            animateScaleTranslation(webView, false)
        }
    }

    fun setVideoVisible(visible: Boolean) {
        runOnUiThread {
            // Hiding video also restores the WebView. The start-video button appears only on the
            // business side when virtualAccount is app.
            if (!visible) setTakeLookView(false)
            findViewById<FrameLayout>(R.id.vrVideoFL).visibility =
                if (visible) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.vrVideoBtn).visibility =
                if (isTakeLookActive() && virtualAccount == "app") View.VISIBLE else View.GONE
        }
    }

    fun animateScaleTranslation(view: View, enlarge: Boolean) {
        // With enlarge true the view shrinks onto the 93 x 201 dp corner box, scaling about its
        // centre; with false it returns to scale 1 and offset 0. Each of the four animations runs
        // for 100 ms.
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
        // On a 1080 x 2340 px screen at 3 px per dp the box is 279 x 603 px, so both scales come
        // to about 0.258.
        val scaleObjectX = ObjectAnimator.ofFloat(view, "scaleX", scaleX)
        scaleObjectX.duration = 100
        scaleObjectX.start()
        val scaleObjectY = ObjectAnimator.ofFloat(view, "scaleY", scaleY)
        scaleObjectY.duration = 100
        scaleObjectY.start()

        var translationX = 0f
        var translationY = 0f
        if (enlarge) {
            // translationX = (1080 - 279) / 2 - 30 = 370.5 and translationY = -(2340 - 603) / 2 +
            // 132 = -736.5. These move the centre from (540, 1170) to (910.5, 433.5), the centre
            // of the box 30 px from the right and 132 px from the top. The result is exact only
            // for a view that fills the screen.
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

    private var cameraSwitched: Boolean = false


    fun setVideoView(videoView: SurfaceView?, isRemote: Boolean) {
        // Empties both containers before placing a new surface; a null surface leaves them empty.
        if (findViewById<FrameLayout>(R.id.videoFF).getChildCount() > 0) {
            findViewById<FrameLayout>(R.id.videoFF).removeAllViews()
        }
        if (findViewById<FrameLayout>(R.id.takeLookView).getChildCount() > 0) {
            findViewById<FrameLayout>(R.id.takeLookView).removeAllViews()
        }
        if (videoView != null) {
            // small floating window in the top right corner; tapping it switches to full screen
            if (!isRemote) {
                // isRemote decides placement, not source: false puts the surface in the small
                // top-right window, and true fills videoFF. startVrVideo and the tap handler below
                // pass the local surface with true.
                findViewById<FrameLayout>(R.id.takeLookView).setVisibility(View.VISIBLE)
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

                // The surface that takes the screen is the local one on the business side and the
                // remote one for customers, and the WebView shrinks into the corner.
                videoView.setOnClickListener {
                    setTakeLookView(true)
                    if (isTakeLookActive()) {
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
        // The same clearing as at the start of setVideoView.
        if (findViewById<FrameLayout>(R.id.videoFF).getChildCount() > 0) {
            findViewById<FrameLayout>(R.id.videoFF).removeAllViews()
        }
        if (findViewById<FrameLayout>(R.id.takeLookView).getChildCount() > 0) {
            findViewById<FrameLayout>(R.id.takeLookView).removeAllViews()
        }
    }

    fun showVideoLiveDialog() {
        // Offer of a live video from the guide, built once. Accepting turns the speaker on,
        // shrinks the WebView, shows the remote video full screen and starts the session.
        // Declining turns the speaker off.
        if (confirmDialogBuilder == null) {
            confirmDialogBuilder = CommonDialog.Builder(this).also {
                it.withTitle("视频直播")
                it.withSubtitle("导购发起了视频直播，\n您可以看到导购的实拍。")
                it.withRightButtonText("接受")
                    .withRightClickListener(object : CommonDialog.OnClickListener {
                        override fun onClick(v: View) {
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
        // Closes the four take-look dialogs; onDestroy calls this.
        confirmDialogBuilder?.dismiss()
        cancelDialogBuilder?.dismiss()
        closeVideoDialog?.dismiss()
        exitDialogBuilder?.dismiss()
    }


    fun resetVrVideo() {
        // Back to voice only: the close button hides, the WebView is restored, the start-video
        // button shows and both containers are cleared.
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
        // Business-side video start: turns on the local camera and shows the local surface full
        // screen behind the shrunken WebView.
        findViewById<FrameLayout>(R.id.vrCloseTakeLookFL).setVisibility(View.VISIBLE)
        RongCallClient.getInstance().setEnableLocalVideo(true)
        // The camera switches only on the first start, so later starts keep whichever camera is
        // active.
        if (!cameraSwitched) {
            cameraSwitched = true
            RongCallClient.getInstance().switchCamera()
        }
        findViewById<FrameLayout>(R.id.vrVideoCloseFL).setVisibility(View.VISIBLE)
        setTakeLookView(true)
        findViewById<TextView>(R.id.vrVideoBtn).setVisibility(View.GONE)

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
        // Without a token the user logs in first, and isAnswerLoaded marks the login result for
        // the page. With a token, the business side never starts a call here.
        if (BaseManager.hasToken()) {
            if (!extraFlag) {
                // Refuses while another call is active and tells the page it was hung up.
                if (IMManager.noHaveCallVideo()) {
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
                                // All five permissions granted: the bridge video is reset, the
                                // ringing starts and request 10 is sent. Any refusal shows a toast
                                // and tells the page it was hung up.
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
                                    notifyAppHangUp()
                                }
                            }
                        })
                } else {
                    ToastUtil.showSuccessToast("通话中，不能发起带看", this)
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
        // Sends code 30 without finishing. A customer with no open room then sees the busy-guide
        // prompt.
        requestEndTakeLook(false)
        if (!isTakeLookActive() && !mVrJsInterface.isRoomOpen()) {
            runOnUiThread {
                showPhoneAuthMsg(1)
            }
        }
    }


    fun notifyAppHangUp() {
        MyLogger.logErrorWithTag(
            TAG,
            "APP挂断带看"
        )
        // Tells the page that the app hung up, through vrPageHungup with code 200.
        val json = JSONObject()
        json.put("code", "200")
        val url = "javascript:" + "_app_callback('vrPageHungup','" + json.toString() + "')"
        webView.loadUrl(url)
    }


    fun bindShopInfo(detailData: ShopInfoBean) {
        // 门店名称
        val storeName: String? = detailData.modelInfo?.shopName
        // Fills the shop poster views. Each empty field hides its own view, and the mall label
        // needs both the mall and shop names, shown as [mall]shop.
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
            .apply(RequestOptions().centerCrop().transform(RoundTransform()))
            .into(findViewById<ImageView>(R.id.callingCFqrCodeIV2))

        // 门店图片
        val imgList = detailData.orientationList
        // Only the first orientation image is used, and none loads when the list is null or empty.
        if (imgList != null && !imgList.isEmpty()) {
            GlideImageLoader().loadCenterCrop(
                this,
                imgList[0]?.imgUrl ?: "",
                findViewById<ImageView>(R.id.callingCFImgIV2),
                R.mipmap.business_mrt_list_shop
            )
        }
    }


    private var currentType: Int = 0

    fun fillPosterView(goodsInfo: GoodsInfoBean) {
        // Fills the goods poster views. .let on a nullable passes null through and
        // TextUtils.isEmpty treats null as empty, so a missing field hides its view.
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

        // If both prices are missing, all three price views hide. A discount of 199 with a price
        // of 299 shows 199 in the discount slot and 299, through deleteLineText, beside it. With
        // only 299, it goes into the discount slot.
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
        if (!TextUtils.isEmpty(mallName) && !TextUtils.isEmpty(shopName))
            callingCFLabel2TV3.text = "[$mallName]$shopName"
        else
            callingCFLabel2TV3.visibility = View.GONE

        GlideImageLoader().loadCircle(this@WebActivity, goodsInfo.avatarUrl, posterHeardIV3, R.mipmap.business_my_head)
        Glide.with(this).load(goodsInfo.shopMiniProgramCode)
                .apply(RequestOptions().centerCrop().transform(RoundTransform()))
                .into(callingCFqrCodeIV3)

        GlideImageLoader().loadCenterCrop(this@WebActivity, goodsInfo.tagInfo?.tagImgUrl, callingCFImgIV3, R.mipmap.business_mrt_list_goods)

    }

    /**
     *  请求海报数据
     */
    fun requestPoster(resId: Int, id: String, listener: OnRequestPosterListener) {
        // resId 1 requests shop poster data (201) and 3 requests goods poster data (202, async).
        // Any other value requests nothing, and the listener never fires.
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
        // resId 1 captures the shop poster card; any other value captures the goods card.
        val callingCFShareCV = when (resId) {
            1 -> callingCFShareCV2
            else -> callingCFShareCV3
        }
        val rxPermissions = RxPermissions(this@WebActivity)
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
            if (it) {
                // Rendering and saving run on a new thread. The path comes back through mHandler,
                // which adds the image to the gallery and shows the toast on the main thread. The
                // file name includes the current time in milliseconds.
                Thread(object : Runnable {
                    override fun run() {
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
        // The screenshot listener shows each capture in shotImg, sized to the full screen, and
        // calls the page's setCurrentView. showVrQrCode later captures the view that holds it.
        screenShotDialog = ScreenShotDialog(this@WebActivity).builder()
        val lp = shotImg.layoutParams
        lp.height = ScreenUtil.getScreenHeight(this@WebActivity)
        lp.width = ScreenUtil.getScreenWidth(this@WebActivity)
        shotImg.layoutParams = lp
        screenShotListenManager = ScreenShotListenManager.newInstance(this@WebActivity)
        screenShotListenManager?.mListener = object : ScreenShotListenManager.OnScreenShotListener {

            override fun onShot(imagePath: String, bitMap: Bitmap) {

                shotImg.setImageBitmap(bitMap) // 显示截屏的图片
                webView!!.loadUrl("javascript:setCurrentView()")

            }
        }

        screenShotListenManager?.startListener() // 开始监听截屏

        // Only VR pages ask for gallery access up front.
        if (!TextUtils.isEmpty(shopUniqueId)) requestGalleryPermission()
    }

    @SuppressLint("CheckResult")
    private fun requestGalleryPermission() {
        val rxPermissions = RxPermissions(this)
        // The explanation dialog appears only while storage write permission is missing; declining
        // does nothing.
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val permissionDialog = PermissionDialog(this)
            permissionDialog.setDialogTitle("“海狸逛逛”需要访问您的相册权限")
            permissionDialog.setDialogContent("海狸逛逛需要访问您的相册，以便帮您实现上传头像或保存图片等服务")
            permissionDialog.setRemindListener(object : PermissionDialog.OnRemindListener {
                override fun onAgree() {
                    RxPermissions(this@WebActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                        if (it) {
                            RxPermissions(this@WebActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                                if (!it) ToastUtil.showSuccessToast("您没有授权相关权限，请在设置中打开授权", this@WebActivity)
                            }

                        }
                    }

                }

                override fun onNotAgree() {

                }

            })
            permissionDialog.show()
        }
    }

    /**
     * 显示二维码
     */
    fun showVrQrCode(deviceId: String?) {
        // The QR code encodes the VR URL for this shop and device, with a null device becoming an
        // empty string, at 300 x 300 px.
        val qRStr = SkipToVrWebUtil.getVrUrl(shopUniqueId, "", deviceId ?: "")
        val mQrCode = EncodingUtils.createQRCode(qRStr, 300, 300, null)
        shotQRCodeImg.setImageBitmap(mQrCode)

        screenShotDialog?.let {
            it.setUrl(qRStr)
        }
        screenShotDialog?.let {
            // The dialog image is captured from screenShotLL after the QR bitmap is set, so the
            // capture includes the code.
            it.setImg(BitmapUtils.loadBitmapFromView(screenShotLL))
        }
        screenShotDialog?.show()
    }

    /**
     *  播放效果音
     */
    fun playMusic() {
        // The player is created once and restarts on each completion, so the tone loops until
        // releaseMusic.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this@WebActivity, R.raw.dudu2)
        }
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
            // Pause, stop and release run in that order, then the field is set to null so the next
            // playMusic builds a new player. Failures are only printed.
            mediaPlayer?.pause()
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     *  请求VR数据
     */
    fun requestVrData() {
        // Requests the coupon list (3000) on VR pages; showResult passes it to showCouponList.
        if(!TextUtils.isEmpty(shopUniqueId)) presenter.sendText(3000, shopUniqueId!!)
    }



    /**
     * 显示优惠券列表
     */
    private fun showCouponList(bean: CouponListForCBean) {
        // Rebuilds the coupon sheet on every call: both lists are emptied and refilled, and the
        // sheet height is chosen from the height of the content.
        coupon_list_fl.visibility = View.VISIBLE
        couponSheet = BottomSheetBehavior.from<LinearLayout>(couponLL)
        couponSheet?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(p0: View, p1: Int) {
                MyLogger.logDebugWithTag("mBottomSheetBehavior","p1:$p1")
                // State 5 is STATE_HIDDEN, so hiding the sheet also hides its frame.
                if (p1==5){
                    coupon_list_fl.visibility = View.GONE
                }
            }

            override fun onSlide(p0: View, p1: Float) {

            }
        })
        if (coupon_list_shop_ll.childCount>0){
            coupon_list_shop_ll.removeAllViews()
        }
        if (coupon_list_goods_ll.childCount>0){
            coupon_list_goods_ll.removeAllViews()
        }
        // A null or empty list hides both its title and its container.
        if(bean.shopCouponList ==null || bean.shopCouponList?.isEmpty()==true){
            coupon_list_shop_title_ll.visibility = View.GONE
            coupon_list_shop_ll.visibility = View.GONE
        }else{
            coupon_list_shop_title_ll.visibility = View.VISIBLE
            coupon_list_shop_ll.visibility = View.VISIBLE
            bean.shopCouponList?.forEach {
                val itemView = LayoutInflater.from(this@WebActivity).inflate(R.layout.item_coupon_list, null)
                // couponType 1 is a shop coupon, labelled with the shop name and the mall in
                // brackets. 2 is a goods coupon, with the goods name and the shop. Other types
                // keep the layout's text.
                when (it.couponType) {
                    1 -> {
                        //店铺专享券
                        itemView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【店铺专享券】${it.shopName}"
                        itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = "[${it.mallName}]"
                    }
                    2 -> {
                        //商品券
                        itemView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【商品专享券】${it.goodsName}"
                        itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = it.shopName
                    }
                }

                //优惠券时间 使用期限
                itemView.findViewById<TextView>(R.id.coupon_list_item_time_tv).text =
                        "${DateUtils.formatDate(it.validStartTimeMill ?: 0L)}" + "-" +
                                "${DateUtils.formatDate(it.validEndTimeMill ?: 0L)}"
                // discountType 1 shows an amount off, 2 a discount rate followed by 折, and 3
                // custom text. Types 1 and 2 show the threshold as 满N元. Null numbers count as 0.
                when (it.discountType) {
                    1 -> {
                        //减法
                        itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponSub("${TextChangeUtils.changeNumber(it.usedAmount?:0.0)}")
                        itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(it.thresholdAmount?:0.0)}元"
                    }
                    2 -> {
                        //折扣
                        itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDiscount("${TextChangeUtils.changeNumber(it.discount?:0.0)}折")
                        itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(it.thresholdAmount?:0.0)}元"
                    }
                    3 -> {
                        //自定义优惠文案
                        itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDefaultTxt(it.customDiscount?:"")
                        itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = TextChangeUtils.couponDefaultTxt(it.customThreshold?:"")
                    }
                }


                //领取 券状态
                when(it.taken){
                    // Claimed coupons show the claimed mark instead of the button.
                    true->{
                        itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.coupon_have_iv).visibility = View.VISIBLE
                    }
                    else->{
                        itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.coupon_have_iv).visibility = View.GONE
                    }
                }

                itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).setOnClickListener { _ ->
                    couponButton = itemView.findViewById(R.id.coupon_list_item_btn_tv)
                    closeImageView = itemView.findViewById(R.id.coupon_have_iv)
                    // The tapped item's button and mark are stored before the request, so result
                    // 3001 updates that item. A missing couponId is sent as -1.
                    presenter.sendCode(3001, it.couponId?:-1)
                    BuryPointUtils.trackClick(this, "店铺页/优惠券列表/领取优惠券",
                        "9149", it.couponId.toString(),shopUniqueId,"优惠券列表领券")
                }
                coupon_list_shop_ll.addView(itemView)
            }
        }

        if(bean.goodsCouponList ==null || bean.goodsCouponList?.isEmpty()==true){
            coupon_list_goods_title_ll.visibility = View.GONE
            coupon_list_goods_ll.visibility = View.GONE
        }else{
            coupon_list_goods_title_ll.visibility = View.VISIBLE
            coupon_list_goods_ll.visibility = View.VISIBLE
            bean.goodsCouponList?.forEach {
                val itemView = LayoutInflater.from(this@WebActivity).inflate(R.layout.item_coupon_list, null)
                when (it.couponType) {
                    1 -> {
                        //店铺专享券
                        itemView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【店铺专享券】${it.shopName}"
                        itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = "[${it.mallName}]"
                    }
                    2 -> {
                        //商品券
                        itemView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【商品专享券】${it.goodsName}"
                        itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = it.shopName
                    }
                }

                //优惠券时间 使用期限
                itemView.findViewById<TextView>(R.id.coupon_list_item_time_tv).text =
                        "${DateUtils.formatDate(it.validStartTimeMill ?: 0L)}" + "-" +
                                "${DateUtils.formatDate(it.validEndTimeMill ?: 0L)}"
                when (it.discountType) {
                    1 -> {
                        //减法
                        itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponSub("${TextChangeUtils.changeNumber(it.usedAmount?:0.0)}")
                        itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(it.thresholdAmount?:0.0)}元"
                    }
                    2 -> {
                        //折扣
                        itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDiscount("${TextChangeUtils.changeNumber(it.discount?:0.0)}折")
                        itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(it.thresholdAmount?:0.0)}元"
                    }
                    3 -> {
                        //自定义优惠文案
                        itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDefaultTxt(it.customDiscount?:"")
                        itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = TextChangeUtils.couponDefaultTxt(it.customThreshold?:"")
                    }
                }

                //领取 券状态
                when(it.taken){
                    true->{
                        itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.coupon_have_iv).visibility = View.VISIBLE
                    }
                    else->{
                        itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.coupon_have_iv).visibility = View.GONE
                    }
                }

                // Goods coupons send the same claim request, but with no click tracking.
                itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).setOnClickListener { _ ->
                    couponButton = itemView.findViewById(R.id.coupon_list_item_btn_tv)
                    closeImageView = itemView.findViewById(R.id.coupon_have_iv)
                    presenter.sendCode(3001, it.couponId?:-1)
                }
                coupon_list_goods_ll.addView(itemView)
            }
        }

        // Content height in dp: 45 for the shop title, 25 for the goods title, 87 fixed and 110
        // per coupon, converted to pixels below. One shop coupon gives 45 + 87 + 110 = 242 dp.
        val titleH: Int = if (coupon_list_shop_title_ll.visibility == View.VISIBLE) 45 else 0
        val titleH1: Int = if (coupon_list_goods_title_ll.visibility == View.VISIBLE) 25 else 0
        val screenHeight = ScreenUtil.getScreenHeight(this)
        val totalH = titleH + 87f + titleH1 + (bean.shopCouponList?.size ?: 0) * 110 + (bean.goodsCouponList?.size ?: 0) * 110
        // At 3 px per dp on a 2340 px screen, 242 dp is 726 px, at most half the screen, so the
        // sheet opens half high. Three shop coupons (462 dp, 1386 px) fall between half and 0.75
        // and leave a 954 px spacer. Five shop and three goods coupons (1037 dp, 3111 px) exceed
        // 0.75, so the sheet collapses at 1755 px plus the status bar and 45 dp.
        val w = ScreenUtil.dp2px(this,totalH)
        //内容高度不超过屏高的一半,显示半屏
        if (w<=screenHeight/2){
            coupon_list_sbh.visibility = View.GONE
            val params = coupon_list_v.layoutParams
            params.height = screenHeight/2
            coupon_list_v.layoutParams = params
            couponSheet?.peekHeight = 0
            couponSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }else if (w>screenHeight*0.75){//内容高度大于屏高的0.75,折叠显示,可上拉展开
            coupon_list_sbh.visibility = View.VISIBLE
            val params = coupon_list_v.layoutParams
            params.height = 0
            coupon_list_v.layoutParams = params
            couponSheet?.peekHeight = (screenHeight*0.75).toInt()+coupon_list_sbh.measuredHeight+ScreenUtil.dp2px(this,45f)
            couponSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else{//介于两者之间, 显示内容的高度
            coupon_list_sbh.visibility = View.GONE
            val params = coupon_list_v.layoutParams
            params.height = screenHeight-w
            coupon_list_v.layoutParams = params
            couponSheet?.peekHeight = 0
            couponSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }

    }

    private var answerSheet: BottomSheetBehavior<LinearLayout>? = null

    fun onCouponClick(v: View) {
        // The arrow, the sheet background and one more view by id all hide the coupon sheet.
        when (v.id) {
            R.id.coupon_list_arrow_iv,
            R.id.couponCL,
            2131362087 -> {
                couponSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    override fun loginSuccess() {
        // After login, each open sheet reloads its data so the user's own state appears: coupons
        // (3000), goods recommendations and detail (4000 and 4001), and the shop sheet.
        couponSheet?.let {
            if (it.state == BottomSheetBehavior.STATE_EXPANDED ||
                it.state == BottomSheetBehavior.STATE_COLLAPSED
            ) {
                presenter.sendText(3000, shopUniqueId)
            }
        }
        goodsBottomSheet?.let {
            if (it.state == BottomSheetBehavior.STATE_EXPANDED ||
                it.state == BottomSheetBehavior.STATE_COLLAPSED
            ) {
                presenter.notifyCode(4000, goodsId2 ?: 0)
                presenter.reportCode(4001, goodsId2 ?: 0)
            }
        }
        answerSheet?.let {
            if (it.state == BottomSheetBehavior.STATE_EXPANDED ||
                it.state == BottomSheetBehavior.STATE_COLLAPSED
            ) {
                openShopSheet("", false)
            }
        }
    }

    fun hideAnswerLayout() {
        // Hides the question float and asks for the category list (5000), which showResult passes
        // to showGoodsList.
        findViewById<RelativeLayout>(R.id.rl_answer_layout).visibility = View.GONE
        presenter.notifyText(5000, shopUniqueId)
    }

    private fun showGoodsList(list: List<VRListCategoryBean>) {
        findViewById<FrameLayout>(R.id.goods_list_fl).visibility = View.VISIBLE
        goodsListSheet = ViewPagerBottomSheetBehavior.from(findViewById<LinearLayout>(R.id.vrGoodsListLL))
        // Collapsed height is three quarters of the screen plus the status bar and 45 dp: 1755 +
        // 72 + 135 = 1962 px on a 2340 px screen at 3 px per dp with a 72 px status bar.
        goodsListSheet?.peekHeight = ScreenUtil.getScreenHeight(this@WebActivity) * 3 / 4 + findViewById<StatusBarHeightView>(R.id.vr_goods_list_sbh).measuredHeight + ScreenUtil.dp2px(this@WebActivity, 45f)
        goodsListSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
        goodsListSheet?.setBottomSheetCallback(object : ViewPagerBottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(p0: View, p1: Float) {
            }

            override fun onStateChanged(p0: View, p1: Int) {
                MyLogger.logDebugWithTag("mBottomSheetBehavior", "p1:$p1")
                // Hiding the sheet also closes the category chooser.
                if (p1 == BottomSheetBehavior.STATE_HIDDEN) {
                    findViewById<FrameLayout>(R.id.goods_list_fl).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.goodsListTabLL).visibility = View.GONE
                }

            }

        })
        val newList = ArrayList<VRListCategoryBean>()
        // An All entry with id 0 comes first, so page 0 covers every category and each later index
        // is one past the server's list.
        val bean = VRListCategoryBean("", "全部", 0, 0)
        newList.add(bean)
        newList.addAll(list)
        setupGoodsListPager(newList)
    }

    private fun buildCategoryCheckBoxes(list: List<VRListCategoryBean>) {
        // Lays out one check box per category, three to a row.
        categoryList = list
        if (findViewById<LinearLayout>(R.id.goodsListSelectLL).childCount > 0) {
            findViewById<LinearLayout>(R.id.goodsListSelectLL).removeAllViews()
        }
        checkBoxList.clear()
        // Box width leaves room for four 12 dp gaps: on a 1080 px screen at 3 px per dp, (1080 -
        // 144) / 3 = 312 px.
        val line = (ScreenUtil.getScreenWidth(this) - ScreenUtil.dp2px(this, 12f) * 4) / 3
        var linearLayout: LinearLayout? = null
        var currentLine = -1
        for ((index, item) in list.withIndex()) {
            // A new row starts whenever index / 3 changes, so 7 categories give rows of 3, 3 and
            // 1. Rows after the first get a 10 dp top margin.
            if (currentLine != index / 3) {
                linearLayout = LinearLayout(this)
                linearLayout.layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        if (index / 3 != 0) {
                            topMargin = ScreenUtil.dp2px(this@WebActivity, 10f)
                        }
                    }
                linearLayout.orientation = LinearLayout.HORIZONTAL
                findViewById<LinearLayout>(R.id.goodsListSelectLL).addView(linearLayout)
                currentLine = index / 3
            }
            val checkBox = CheckBox(this)
            checkBox.layoutParams =
                LinearLayout.LayoutParams(line, ScreenUtil.dp2px(this, 33f)).apply {
                    // Every box except the third in its row gets a 12 dp right margin.
                    if ((index + 1) % 3 != 0) {
                        rightMargin = ScreenUtil.dp2px(this@WebActivity, 12f)
                    }
                }

            checkBox.setBackgroundResource(R.drawable.selector_vr_goods_list_btn_bg)
            checkBox.setTextColor(
                ContextCompat.getColorStateList(
                    this@WebActivity,
                    R.color.vr_goods_list_text_color
                )
            )
            checkBox.text = item.categoryName
            checkBox.setTextSize(15f)
            checkBox.maxLines = 1
            checkBox.ellipsize = TextUtils.TruncateAt.END
            checkBox.setButtonDrawable(null as Drawable?)
            checkBox.gravity = Gravity.CENTER
            val selectPosition = index
            // A tap unchecks every other box, moves the pager to that category and closes the
            // chooser.
            checkBox.setOnClickListener {
                checkBoxList.forEach { cb ->
                    if (cb != checkBox) cb.isChecked = false
                }
                findViewById<ViewPager>(R.id.goodsListVP).currentItem = selectPosition
                findViewById<LinearLayout>(R.id.goodsListTabLL).visibility = View.GONE
                BuryPointUtils.trackClick(
                    this@WebActivity,
                    "店铺页/商品橱窗/商品分类",
                    "9152",
                    item.id.toString(),
                    item.categoryName,
                    shopUniqueId
                )
            }
            linearLayout?.addView(checkBox)
            checkBoxList.add(checkBox)
        }
    }

    private fun setupGoodsListPager(list: List<VRListCategoryBean>) {
        // The check boxes are built before the adapter and page listener are attached, so
        // checkBoxList is already filled when onPageSelected first indexes into it.
        buildCategoryCheckBoxes(list)
        // One VRGoodsListFragment per category; abbreviate5 shortens the tab titles.
        val adapter = VPFragmentAdapter(supportFragmentManager)
        list.forEach {
            adapter.addFragment(
                VRGoodsListFragment.newInstance(
                    shopUniqueId,
                    it.categoryName ?: "",
                    it.id ?: 0
                ),
                TextHandleUtils.abbreviate5(it.categoryName ?: "")
            )
        }

        findViewById<ViewPager>(R.id.goodsListVP).adapter = adapter
        findViewById<TabLayout>(R.id.goodsListTL).setupWithViewPager(findViewById<ViewPager>(R.id.goodsListVP))
        findViewById<ViewPager>(R.id.goodsListVP).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    p0: Int,
                    p1: Float,
                    p2: Int
                ) {
                }

                override fun onPageScrollStateChanged(p0: Int) {
                }

                override fun onPageSelected(p0: Int) {
                    checkBoxList.forEach {
                        it.isChecked = false
                    }
                    checkBoxList[p0].isChecked = true
                    categoryList?.let {
                        BuryPointUtils.trackClick(
                            this@WebActivity,
                            "店铺页/商品橱窗/商品分类",
                            "9152",
                            it[p0].id.toString(),
                            it[p0].categoryName.toString(),
                            shopUniqueId
                        )
                    }
                }
            }
        )
        BottomSheetUtils.setupViewPager(findViewById<ViewPager>(R.id.goodsListVP))
        // With five or fewer entries, the All entry included, the expand arrow is hidden.
        if (list.size <= 5) {
            findViewById<ImageView>(R.id.goodsListShowIV).visibility = View.GONE
        }
    }

    fun onVrGoodsListClick(v: View) {
        when (v.id) {
            R.id.vr_goods_list_arrow_iv,
            R.id.vrGoodsListCL,
            2131363888 -> {
                goodsListSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            }
            R.id.goodsListTabIV -> {
                checkBoxList.forEach {
                    it.isChecked = false
                }
                // Opening the chooser checks the box at the pager's current index, which relies on
                // checkBoxList and the pages sharing one order.
                checkBoxList[findViewById<ViewPager>(R.id.goodsListVP).currentItem].isChecked =
                    true
                findViewById<LinearLayout>(R.id.goodsListTabLL).visibility = View.VISIBLE
            }
            R.id.goodsListHideIV,
            R.id.goodsListOutSizeFL -> {
                findViewById<LinearLayout>(R.id.goodsListTabLL).visibility = View.GONE
            }

        }
    }

    fun selectGoods(labelId: Int, type: Int) {
        // Tells the page which goods was chosen through selGoods, then hides the sheet the tap
        // came from: 1 the category list, 2 the goods detail, 3 the shop sheet. Any other value
        // hides none.
        val jsonObject = JSONObject()
        jsonObject.put("labelId", labelId)
        webView.loadUrl("javascript:_app_callback('selGoods','$jsonObject')")
        when (type) {
            1 -> goodsListSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            2 -> goodsBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            3 -> answerSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }
    fun showGoodsDetails(goodsId: Int, isHeadGoodsOffset: Boolean) {
        this.isHeadGoodsOffset = isHeadGoodsOffset
        // The first call builds the goods header and sheet and sets the sheet hidden, so the check
        // below passes.
        if (!goodsDetailsShown) {
            goodsDetailsShown = true
            initGoodsHeadView()
            goodsBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        goodsBottomSheet?.let {
            // This acts only while the sheet is hidden, so a call with the sheet open changes
            // nothing; selectGoods hides it first.
            if (it.state == BottomSheetBehavior.STATE_HIDDEN) {
                findViewById<FrameLayout>(R.id.goods_details_fl).visibility = View.VISIBLE
                this.goodsId2 = goodsId
                // Opens collapsed at three quarters of the screen plus the status bar and 45 dp,
                // scrolled back to the top. It then requests the recommendations (4000) and the
                // detail (4001).
                goodsBottomSheet?.peekHeight = ScreenUtil.getScreenHeight(this) * 3 / 4 +
                        findViewById<StatusBarHeightView>(R.id.vr_goods_sbh).measuredHeight +
                        ScreenUtil.dp2px(this, 45f)
                goodsBottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
                findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).layoutManager
                    .apply {
                        (this as StaggeredGridLayoutManager).scrollToPositionWithOffset(0, 0)
                    }
                presenter.notifyCode(4000, goodsId)
                presenter.reportCode(4001, goodsId)
            }
        }
    }

    private var goodsVideoList: List<String>? = null
    private var shopName: String? = null
    private var goodsName: String? = null
    private var goodsDesc: String? = null
    private var goodsName2: String? = null
    private var goodsCategory: String? = null
    private val pageTag : String = "";
    private var extraText : String? = null

    // 用商品详情填充商品头部视图
    private fun renderGoodsDetails(bean: VrGoodsDetailsBean) {
        // Fills the goods header from a detail result: coupons, the media pager, name, labels,
        // price, specs, the buy bar, the shop block and the tab indicators.
        categoryView!!.findViewById<TextView>(R.id.vrGoodsCallDiscountTV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A user without a token gets the cancel dialog and index 0 instead of
                // dispatchAction(0).
                if (!BaseManager.hasToken()){
                    // 未登录
                    loginAction = 0
                    showCancelDialog()
                    return
                }
                dispatchAction(0)
            }
        })
        // 刷新优惠劵
        if (categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsCouponListLL).childCount > 0){
            categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsCouponListLL).removeAllViews();
        }
        // Old images, pages and coupons are cleared first, so each render starts from an empty
        // pager.
        goodsImageList.clear()
        goodsNotifyAdapter?.clear()
        val goodsInfo = bean.goodsInfo
        var canDeposit = false
        if (goodsInfo != null) {
            // 绑定优惠券
            goodsInfo.apply {
                val couponList = this.couponList
                if (couponList == null){
                    categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsCouponLL).visibility = View.GONE
                }else{
                    if(couponList.isNotEmpty()){
                        categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsCouponLL).visibility = View.VISIBLE
                        val couponLinearLayout = categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsCouponListLL)
                        addCouponViews(couponList,couponLinearLayout,1)
                    }else{
                        categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsCouponLL).visibility = View.GONE
                    }
                }
            }
            // Page order: the head page (only with isHeadGoodsOffset), then videos, then images.
            // The tabs and counters below follow the same order.
            if (isHeadGoodsOffset) {
                val goodsFragment = VRGoodsImageFragment.newInstanceWithShopAnim(
                    CommonUtils.getCenterCropUrl(
                        goodsInfo.previewImgUrl ?: "",
                        350,
                        350
                    ), false, true
                )
                goodsFragment.listener = object : VRGoodsImageFragment.OnVRImageListener {
                    override fun onImageClick() {
                        goodsBottomSheet?.run {
                            this.state = BottomSheetBehavior.STATE_HIDDEN
                        }
                    }
                }
                goodsNotifyAdapter?.addFragment(goodsFragment, "vrGoods")
            }
            // 设置视频
            goodsVideoList = goodsInfo.goodsVideoList
            goodsVideoList?.forEach {
                val goodsVideoFragment = VRGoodsVideoFragment.newInstance(it, false)
                goodsNotifyAdapter?.addFragment(goodsVideoFragment, it)
            }
            // Server images are resized to at most 710 px. With no images, the 350 px preview is
            // used only when there are no videos either.
            if (goodsInfo.goodsImgList.isNotEmpty()) {
                goodsInfo.goodsImgList.forEach {
                    goodsImageList.add(
                        CommonUtils.getLimitResizeUrl(
                            it,
                            710,
                            710
                        )
                    )
                }
            } else {
                if (goodsVideoList == null) {
                    goodsImageList.add(
                        CommonUtils.getCenterCropUrl(
                            goodsInfo.previewImgUrl
                                ?: "", 350, 350
                        )
                    )
                } else if (goodsVideoList!!.isEmpty()) {
                    goodsImageList.add(
                        CommonUtils.getCenterCropUrl(
                            goodsInfo.previewImgUrl
                                ?: "", 350, 350
                        )
                    )
                }
            }
            goodsImageList.forEach {
                val goodsFragment = VRGoodsImageFragment.newInstance(it)
                goodsNotifyAdapter?.addFragment(goodsFragment, it)
            }
            // The counter starts at page 1: 1 video and 2 images show 1/4 with the head page and
            // 1/3 without.
            if (isHeadGoodsOffset) {
                categoryView!!.findViewById<TextView>(R.id.vrGoodsIndexTV).text = "1/" + ((goodsVideoList?.size
                        ?: 0) + goodsImageList.size + 1)
            } else {
                categoryView!!.findViewById<TextView>(R.id.vrGoodsIndexTV).text =
                    "1/" + ((goodsVideoList?.size ?: 0) + goodsImageList.size)
            }
            goodsNotifyAdapter?.notifyDataSetChanged()
            categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).setCurrentItem(
                0,
                false
            )
            //商品信息
            categoryView!!.findViewById<TextView>(R.id.vrGoodsNameTV).apply {
                text = goodsInfo.goodsName
            }

            if (goodsInfo.labelList != null){
                if(goodsInfo.labelList!!.isNotEmpty()){
                    categoryView!!.findViewById<LinearLayout>(R.id.layout_icon_goods).visibility = View.VISIBLE
                    val tv_label1 = categoryView!!.findViewById<TextView>(R.id.tv_label1_goods)
                    val tv_label2 = categoryView!!.findViewById<TextView>(R.id.tv_label2_goods)
                    val tv_label3 = categoryView!!.findViewById<TextView>(R.id.tv_label3_goods)
                    bindLabels(goodsInfo.labelList!!,tv_label1,tv_label2,tv_label3)
                }else{
                    categoryView!!.findViewById<LinearLayout>(R.id.layout_icon_goods).visibility = View.GONE
                }
            }else{
                categoryView!!.findViewById<LinearLayout>(R.id.layout_icon_goods).visibility = View.GONE
            }
            // orderType 0 or 1 shows the store price, and 2 or 3 the special price beside the
            // struck-through original. Other types leave the price views as the previous render
            // set them.
            when (goodsInfo.orderType) {
                0, 1 -> {
                    var pStr = ""
                    // 0、1 显示线下门店价
                    if (goodsInfo.goodsPrice != null) {
                        // toInt truncates, so 199.9 shows as 199.
                        pStr = (goodsInfo.goodsPrice!!.toInt()).toString()
                        categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsPriceLL).visibility = View.VISIBLE
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type).text = "线下门店价"
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type).background = null
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type).setTextColor(Color.parseColor("#333333"))
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV)
                            .setTextColor(Color.parseColor("#C0A570"))
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type)
                            .setTextColor(Color.parseColor("#C0A570"))
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV).text = pStr
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).visibility = View.GONE
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTVKey)
                            .setTextColor(Color.parseColor("#C0A570"))
                        val parames = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        parames.setMargins(10, 0, 0, 0)
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).layoutParams = parames
                    } else {
                        categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsPriceLL).visibility = View.GONE
                    }
                    // A rate of null or 0 hides the discount tag. Otherwise the tag shows
                    // changeNumber of the rate followed by 折起.
                    if (goodsInfo.discountRate != null && goodsInfo.discountRate != 0.0) {
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsDiscountTV).visibility = View.VISIBLE
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsDiscountTV).text =
                            TextChangeUtils.changeNumber(goodsInfo.discountRate
                                ?: 0.0) + "折起"
                    } else {
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsDiscountTV).visibility = View.GONE
                    }
                }
                2, 3 -> {
                    // 2、3 显示特惠价
                    if (goodsInfo.fixedAmount != null) {
                        categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsPriceLL).visibility = View.VISIBLE
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type).text = "特惠价"
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type)
                            .setBackgroundResource(R.drawable.shape_round2_ff5f47)
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTVKey)
                            .setTextColor(Color.parseColor("#FF5F47"))
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type)
                            .setTextColor(Color.parseColor("#FFFFFF"))
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV)
                            .setTextColor(Color.parseColor("#FF5F47"))
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV).text =
                            goodsInfo.fixedAmount!!.toInt().toString()
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTVKey)
                            .setTextColor(Color.parseColor("#FF5F47"))
                        // The original price is drawn with the strike-through flag and
                        // anti-aliasing.
                        if (goodsInfo.goodsPrice != null) {
                            categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).visibility = View.VISIBLE
                            categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).paint.flags =
                                Paint.STRIKE_THRU_TEXT_FLAG
                            categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).paint.isAntiAlias = true
                            categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).text =
                                "${goodsInfo.goodsPrice!!.toInt()}"
                            val parames = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            parames.setMargins(10, 0, 0, -8)
                            categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).layoutParams = parames
                        } else {
                            categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).visibility = View.GONE
                        }

                    } else {
                        categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsPriceLL).visibility = View.GONE
                    }
                    categoryView!!.findViewById<TextView>(R.id.vrGoodsDiscountTV).visibility = View.GONE
                }
                else -> {
                }
            }
            //规格
            val goodsSize = goodsInfo.goodsSpec
            if (!TextUtils.isEmpty(goodsSize)) {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsSizeLL).visibility = View.VISIBLE
                categoryView!!.findViewById<TextView>(R.id.vrGoodsSizeTV).text = goodsSize
            } else {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsSizeLL).visibility = View.GONE
            }

            //材质
            val goodsMaterial = goodsInfo.goodsMaterial
            if (!TextUtils.isEmpty(goodsMaterial)) {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsMaterialLL).visibility = View.VISIBLE
                categoryView!!.findViewById<TextView>(R.id.vrGoodsMaterialTV).text = goodsMaterial
            } else {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsMaterialLL)
                    .setVisibility(View.GONE)
            }

            //颜色
            val goodsColor = goodsInfo.goodsColor
            if (!TextUtils.isEmpty(goodsColor)) {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsColorLL)
                    .setVisibility(View.VISIBLE)
                categoryView!!.findViewById<TextView>(R.id.vrGoodsColorTV).setText(goodsColor)
            } else {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsColorLL)
                    .setVisibility(View.GONE)
            }

            //产地
            val goodsOrigin = goodsInfo.goodsOrigin
            if (!TextUtils.isEmpty(goodsOrigin)) {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsAddressLL)
                    .setVisibility(View.VISIBLE)
                categoryView!!.findViewById<TextView>(R.id.vrGoodsAddressTV).setText(goodsOrigin)
            } else {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsAddressLL)
                    .setVisibility(View.GONE)
            }

            //详情
            val goodsDesc = goodsInfo.goodsDesc
            if (!TextUtils.isEmpty(goodsDesc)) {
                categoryView!!.findViewById<TextView>(R.id.vrGoodsMoreTV).setVisibility(View.VISIBLE)
                categoryView!!.findViewById<TextView>(R.id.vrGoodsMoreTV).setText(goodsDesc)
            } else {
                categoryView!!.findViewById<TextView>(R.id.vrGoodsMoreTV).setVisibility(View.GONE)
            }

            //商品信息
            if (TextUtils.isEmpty(goodsSize) && TextUtils.isEmpty(goodsMaterial) &&
                TextUtils.isEmpty(goodsColor) &&
                TextUtils.isEmpty(goodsOrigin) &&
                TextUtils.isEmpty(goodsDesc)
            ) {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsInfoLL).visibility = View.GONE
            } else {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsInfoLL).visibility = View.VISIBLE
            }
            //订金
            if (goodsInfo.orderType != 1 && goodsInfo.orderType != 3) {
                // orderType 1 and 3 take a refundable deposit, shown as ¥ plus the amount. The
                // other types show buy now, with the money view hidden.
                findViewById<TextView>(R.id.vrGoodsBuyMoneyTV).text =
                    goodsInfo.fixedAmount?.toInt().toString()
                findViewById<TextView>(R.id.vrGoodsBuyMoneyTV2).text =
                    goodsInfo.depositAmount?.toInt().toString()
                findViewById<TextView>(R.id.tv_pay_type).apply {
                    text = "立即购买"
                }
                findViewById<TextView>(R.id.tv_pay_status).text = ""
                findViewById<TextView>(R.id.vrGoodsBuyMoneyTV).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.vrGoodsBuyMoneyTV).text =
                    "¥" + goodsInfo.depositAmount?.toInt()
                findViewById<TextView>(R.id.tv_pay_type).apply {
                    text = "支付订金"
                }
                findViewById<TextView>(R.id.tv_pay_status).text = "(可退)"
                findViewById<TextView>(R.id.vrGoodsBuyMoneyTV).visibility = View.VISIBLE
            }
            // canDeposit feeds the mode choice below, and collected2 feeds dispatchAction 1.
            canDeposit = goodsInfo.canDeposit ?: false
            collected2 = goodsInfo.collected ?: false
            setCollectionSelected(goodsInfo.collected == true)
            goodsCategory = (goodsInfo.previewImgUrl ?: "")
            goodsName2 = (goodsInfo.goodsName ?: "")

        }

        var canIm = false
        var hasGuide = false
        bean.shopInfo?.run {
            // goodsName holds the shop address and goodsDesc the shop phone; the header's location
            // and phone buttons read them.
            this@WebActivity.goodsName = this.address
            this@WebActivity.goodsDesc = this.shopMobile

            GlideImageLoader().loadCircle(
                this@WebActivity, this.logoUrl,
                categoryView!!.findViewById(R.id.vrGoodsShopImgIV), R.mipmap.mrt_list_goods
            )
            categoryView!!.findViewById<TextView>(R.id.vrGoodsShopNameTV).text = this.shopName
            categoryView!!.findViewById<TextView>(R.id.vrGoodsShopDesTV).text = this.shortDesc
            categoryView!!.findViewById<TextView>(R.id.vrGoodsShopAddressTV).text = this.address
            categoryView!!.findViewById<TextView>(R.id.vrGoodsShopDistanceTV).text =
                "距您" + this.distance + "km"

            this@WebActivity.shopName = this.shopName
            canIm = this.canIm
            hasGuide = this.hasGuide
        }
        // Bottom-bar mode: a shop that can chat and has a guide gets 1 when the goods can be
        // bought (canDeposit or orderType 2) and 4 otherwise. Other shops get 2 or 3 by the same
        // test.
        if (canIm && hasGuide) {
            if (canDeposit || goodsInfo?.orderType == 2) {
                applyGoodsMode(1)
            } else {
                applyGoodsMode(4)
            }
        } else {
            if (canDeposit || goodsInfo?.orderType == 2) {
                applyGoodsMode(2)
            } else {
                applyGoodsMode(3)
            }
        }
        this.guideFlag = bean.guideFlag?:false
        // The text set here decides dispatchAction 3, which compares the button text. The button
        // shares the goods when guideFlag is true and asks for details otherwise.
        if (bean.guideFlag == true) {// 网点导购
            // 如果是则电话改为分享
            categoryView!!.findViewById<TextView>(R.id.vrGoodsCallDiscountTV).visibility =
                View.GONE
            findViewById<TextView>(R.id.vrGoodsSeekTV).apply {
                text = "分享商品"
            }
        } else {
            // 非则电话改为咨询
            if (canIm && hasGuide) {
                categoryView!!.findViewById<TextView>(R.id.vrGoodsCallDiscountTV).visibility =
                    View.VISIBLE
            } else {
                categoryView!!.findViewById<TextView>(R.id.vrGoodsCallDiscountTV).visibility =
                    View.GONE
            }
            findViewById<TextView>(R.id.vrGoodsSeekTV).apply {
                text = "咨询详情"
            }
        }
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_vr_tv)
            .setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv)
            .setBackgroundColor(0)
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv)
            .setBackgroundColor(0)
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_vr_tv).visibility = View.GONE
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv).visibility =
            View.VISIBLE
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv).visibility =
            View.VISIBLE
        // Tabs in fixed order: head page (0), video (1), image (2).
        val goodsIndexLs = ArrayList<TextView>()
        goodsIndexLs.add(categoryView!!.findViewById<TextView>(R.id.vr_goods_index_vr_tv))
        goodsIndexLs.add(categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv))
        goodsIndexLs.add(categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv))
        if (goodsVideoList != null) {
            if (goodsVideoList!!.isNotEmpty()) {
                categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv).visibility =
                    View.VISIBLE
                if (isHeadGoodsOffset) {
                    categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv)
                        .setBackgroundColor(0)
                } else {
                    categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv)
                        .setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
                }


            } else {
                categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv).visibility =
                    View.GONE
                if (goodsImageList.isNotEmpty()) {
                    categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv).visibility =
                        View.VISIBLE
                    if (isHeadGoodsOffset) {
                        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv)
                            .setBackgroundColor(0)
                    } else {
                        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv)
                            .setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
                    }
                } else {
                    categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv).visibility =
                        View.GONE
                }

            }
        } else {
            // 无视频的只有图片
            categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv).visibility =
                View.GONE
        }

        if (goodsImageList.isEmpty()) {
            categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv).visibility =
                View.GONE
        }
        if (isHeadGoodsOffset) {
            categoryView!!.findViewById<TextView>(R.id.vr_goods_index_vr_tv).visibility =
                View.VISIBLE
        } else {
            categoryView!!.findViewById<TextView>(R.id.vr_goods_index_vr_tv).visibility =
                View.GONE
        }


        // A tab tap jumps to the first page of its kind: 0 for the head, 1 or 0 for video, and the
        // video count (plus 1 with the head page) for images.
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_vr_tv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                selectIndicator(goodsIndexLs, 0)
                categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).setCurrentItem(0)

            }
        })
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                selectIndicator(goodsIndexLs, 1)
                if (isHeadGoodsOffset){
                    categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).setCurrentItem(1)
                }else{
                    categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).setCurrentItem(0)
                }

            }
        })
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                selectIndicator(goodsIndexLs, 2)
                var position : Int = goodsVideoList?.size ?: 0;
                if (isHeadGoodsOffset){
                    categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).setCurrentItem(position+1)
                }else{
                    categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).setCurrentItem(position)
                }

            }
        })


        // Without a head page, both tabs hide unless there are both videos and images.
        if (!isHeadGoodsOffset) {
            // 图片或视频为空时隐藏视频和图片两个标签
            val goodsVideoList = goodsVideoList
            if ((goodsImageList.isEmpty() || goodsVideoList == null || goodsVideoList.isEmpty())) {
                categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv).visibility =
                    View.GONE
                categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv).visibility =
                    View.GONE
            }

        }

        // Maps a page back to its tab. With a head page, 2 videos and 3 images, position 0 is the
        // head, 1–2 video and 3–5 image. Without a head page the video test also matches position
        // == video count, but the image test runs after it and wins there.
        categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }


                override fun onPageSelected(position: Int) {
                    if (isHeadGoodsOffset) {
                        if (position == 0){
                            selectIndicator(goodsIndexLs, 0)
                        }
                        var videoSize : Int = goodsVideoList?.size ?: 0
                        if (videoSize > 0 && position >= 1 && videoSize >= position){
                            selectIndicator(goodsIndexLs, 1)
                        }
                        var imageSize : Int = goodsImageList.size
                        if (imageSize > 0 && (videoSize+1 <= position && videoSize+imageSize >= position)){
                            selectIndicator(goodsIndexLs, 2)
                        }
                    } else {
                        var videoSize : Int = goodsVideoList?.size ?: 0;
                        if (videoSize > 0 && position >= 0 && videoSize >= position){
                            selectIndicator(goodsIndexLs, 1)
                        }
                        var imageSize : Int = goodsImageList.size
                        if (imageSize > 0 && (videoSize <= position && (videoSize+imageSize) > position)) {
                            selectIndicator(goodsIndexLs, 2)
                        }
                    }
                }

            })
    }


    /**
     * Highlights the tab at index and clears the background of the others.
     */
    private fun selectIndicator(list: List<TextView>, index: Int) {
        for (it in list.withIndex()) {
            if (it.index == index) {
                it.value.setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
            } else {
                it.value.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    /**
     * Shows or hides the goods action views for the given mode (1 to 4); other values change nothing.
     */
    private fun applyGoodsMode(mode: Int) {
        // Mode 1 shows share, collect, buy and consult. Mode 2 is the same without consult. Mode 3
        // shows only the wide share and collect buttons. Mode 4 shows share, collect and consult,
        // without buy.
        when (mode) {
            1 -> {
                findViewById<TextView>(R.id.vrGoodsShareTV).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vrGoodsCollectionTV).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.vrGoodsBuyRL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vrGoodsSeekTV).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.vrGoodsBuyLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsShareLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsCollectionLL).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.vrGoodsShareTV).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vrGoodsCollectionTV).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.vrGoodsBuyRL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vrGoodsSeekTV).visibility = View.GONE

                findViewById<LinearLayout>(R.id.vrGoodsBuyLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsShareLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsCollectionLL).visibility = View.GONE
            }
            3 -> {
                findViewById<TextView>(R.id.vrGoodsShareTV).visibility = View.GONE
                findViewById<TextView>(R.id.vrGoodsCollectionTV).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.vrGoodsBuyRL).visibility = View.GONE
                findViewById<TextView>(R.id.vrGoodsSeekTV).visibility = View.GONE

                findViewById<LinearLayout>(R.id.vrGoodsBuyLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsShareLL).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.vrGoodsCollectionLL).visibility = View.VISIBLE
            }
            4 -> {
                findViewById<TextView>(R.id.vrGoodsShareTV).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vrGoodsCollectionTV).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.vrGoodsBuyRL).visibility = View.GONE
                findViewById<TextView>(R.id.vrGoodsSeekTV).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.vrGoodsBuyLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsShareLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsCollectionLL).visibility = View.GONE
            }
        }
    }

    /**
     * The collection icon sits above the text of the icon button and to the left of the text
     * button.
     */
    private fun setCollectionSelected(selected: Boolean) {
        if (selected) {
            findViewById<TextView>(R.id.vrGoodsCollectionTV).setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(
                    this,
                    R.mipmap.vr_optimize_collection_select
                ),
                null,
                null
            )
            findViewById<TextView>(R.id.vrGoodsCollectionTextTV).setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.mipmap.vr_optimize_collection_select),
                null,
                null,
                null
            )
        } else {
            findViewById<TextView>(R.id.vrGoodsCollectionTV).setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(
                    this,
                    R.mipmap.vr_optimize_collection
                ),
                null,
                null
            )
            findViewById<TextView>(R.id.vrGoodsCollectionTextTV).setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.mipmap.vr_optimize_collection),
                null,
                null,
                null
            )
        }
    }

    private var shareIconUrl: String? = null
    private var pageType: String? = null

    private fun initGoodsHeadView() {
        // Built once, by the first showGoodsDetails. It becomes the recycler's header below.
        categoryView = LayoutInflater.from(this).inflate(R.layout.layout_vr_goods_details_head, null)
        categoryView!!.tag = true
        categoryView!!.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        //监听点击
        categoryView!!.vrGoodsShopMoreIV.setOnClickListener {
            // Moves from the goods sheet to the shop sheet.
            goodsBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            openShopSheet("", false)
        }
        //监听点击
        categoryView!!.vrGoodsShopLocationIV.setOnClickListener {
            BuryPointUtils.trackClick(this@WebActivity, "店铺页/商品详情页/导航",
                    "9150", shopUniqueId, mTitleName, "店铺详情页")
            // Opens the map around the shop address held in goodsName, at the detail's
            // coordinates; the detail must already be loaded.
            openMapNearby(goodsName ?: "", vrGoodsDetailsBean?.shopInfo?.latitude!!,vrGoodsDetailsBean?.shopInfo?.longitude!!)
        }
        //监听点击
        categoryView!!.vrGoodsShopPhoneIV.setOnClickListener {
            callPhone(goodsDesc ?: "")
            BuryPointUtils.trackClick(this@WebActivity, "店铺页/商品详情页/拨打店铺电话",
                    "7369", shopUniqueId, "", "商品详情页")
        }
        //监听点击
        categoryView!!.layout_goods_introduce2.setOnClickListener {
            launchWebActivity()
        }

        // 添加head通告，轮播图，在添加categoryView
        goodsNotifyAdapter = VPNotifyFragmentAdapter(supportFragmentManager)
        // One pager adapter is reused across goods; renderGoodsDetails clears and refills it.
        categoryView!!.vrGoodsVP.adapter = goodsNotifyAdapter
        categoryView!!.vrGoodsVP.offscreenPageLimit = 1
        categoryView!!.vrGoodsVP.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                if (isHeadGoodsOffset){
                    // The page count adds one extra page while isHeadGoodsOffset is set. With 3
                    // images and 2 selected goods the label reads "1/6" instead of "1/5".
                    categoryView!!.vrGoodsIndexTV.text = ((position + 1).toString() + "/" + ((goodsVideoList?.size ?: 0) + goodsImageList.size + 1).toString())
                }else{
                    categoryView!!.vrGoodsIndexTV.text = ((position + 1).toString() + "/" + ((goodsVideoList?.size ?: 0) + goodsImageList.size ).toString())
                }
            }
        })

        // The card's height is the screen width minus 26 dp: 1002 px on a 1080 px screen at 3 px
        // per dp.
        val layoutParams = categoryView!!.goodsCardView.layoutParams
        layoutParams.height = ScreenUtil.getScreenWidth(this) - ScreenUtil.dp2px(this, 26f)
        categoryView!!.goodsCardView.layoutParams = layoutParams

        // 对当前BottomSheet设置
        goodsBottomSheet = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.vrGoodsLL))
        goodsBottomSheet?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(p0: View, p1: Float) {
                MyLogger.logDebugWithTag("mBottomSheetBehavior", "onSlide p1:$p1")
                // Between collapsed and hidden the offset is negative, and the bottom bar scrolls
                // by 60 dp times it. At -0.5 and 3 px per dp the bar moves 90 px down with the
                // sheet.
                if (p1 <= 0) {
                    findViewById<LinearLayout>(R.id.goodsDetailsBottomV).scrollTo(0, (ScreenUtil.dp2px(this@WebActivity, 60f) * p1).toInt())
                }
            }

            override fun onStateChanged(p0: View, p1: Int) {
                MyLogger.logDebugWithTag("mBottomSheetBehavior", "p1:$p1")
                // Hiding closes the question float and the frame and broadcasts video_action_close
                // so any playing video stops.
                if (p1 == BottomSheetBehavior.STATE_HIDDEN) {
                    findViewById<RelativeLayout>(R.id.rl_flow_answer_parent).visibility = View.GONE
                    //关闭视频播放
                    findViewById<FrameLayout>(R.id.goods_details_fl).visibility = View.GONE
                    LocalBroadcastManager.getInstance(this@WebActivity).sendBroadcast(Intent("video_action_close"))
                }
            }
        })

        //监听商品点击,商品详情下推荐商品
        allGoodsAdapter2 = AllGoodsAdapter(this, ArrayList(), false)
        allGoodsAdapter2?.hideLabel = true
        allGoodsAdapter2?.setOnItemClick(object : AllGoodsAdapter.OnItemClick {
            override fun onItemClick(position: Int, uniqueId: String, goodsIndex: Long, shopName: String, goodsName: String, price: Int) {
                BuryPointUtils.trackClick(this@WebActivity, "店铺页/商品详情页/推荐商品点击",
                        "9153", goodsIndex.toString(), goodsName.toString(), uniqueId.toString(), "")
                // A recommended goods opens through the page and closes this sheet (type 2).
                selectGoods(goodsIndex.toInt(),2)
            }
        })
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).layoutManager = staggeredGridLayoutManager
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).adapter = allGoodsAdapter2
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).itemAnimator = null
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).addItemDecoration(StaggeredDividerItemDecoration(this))
        // categoryView is the list header, so the recommendations scroll below the goods details.
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).addHeaderView(categoryView)
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).setNoLoadMoreHideView(false)
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).setNoLoadMoreHideViewFrist(true)

        //上拉加载样式
        val footerView = findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).getmLoadMoreView().footerView as RelativeLayout
        footerView.getChildAt(0).setBackgroundColor(Color.TRANSPARENT)
        //设置刷新点击
        findViewById<MultipleStatusLayout>(R.id.goodsMultipleStatusLayout).setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                findViewById<MultipleStatusLayout>(R.id.goodsMultipleStatusLayout).hideNotify()
                // Retrying after a failed 4000 hides the fail view and asks again for the same
                // goods.
                presenter.notifyCode(4000, goodsId2 ?: 0)
            }
        })
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //不播放视频重置状态
                if (!isHeadViewPagerVisible()) {
                    // Once the media pager scrolls off screen, video_action_pause_init tells the
                    // video pages to stop.
                    LocalBroadcastManager.getInstance(this@WebActivity).sendBroadcast(Intent("video_action_pause_init"))
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The question float hides while the list is dragged and returns when scrolling
                // stops.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> { // 空闲时——滚动停止时
                        showAnswer()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> { // 触摸后滚动——正在滚动
                        hideAnswer()
                    }
                }
            }
        })
    }

    private fun isHeadViewPagerVisible(): Boolean {
        // getLocalVisibleRect overwrites the rectangle and returns whether any part of the pager
        // is on screen.
        val location = IntArray(2)
        categoryView!!.vrGoodsVP.getLocationInWindow(location)
        val rect = Rect(0, 0, location[0], location[1])
        return categoryView!!.vrGoodsVP.getLocalVisibleRect(rect)
    }

    private fun callPhone(phone: String){
        // Confirms the number before dialling; an empty number still opens the dialog.
        CommonDialog.Builder(this)
                .withTitle("拨号：$phone")
                .withRightButtonText("确定").withRightClickListener(object :CommonDialog.OnClickListener{
                    override fun onClick(view: View) {
                        AppUtils.dialPhone(this@WebActivity, phone)
                    }
                })
                .withLeftButtonText("取消").withLeftClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(view: View) {
                    }
                })
                .show()
    }


    /**
     * Callback passed to the poster requests. showSharePoster and showGoodsSharePoster build their
     * share listeners in onPosterDataLoaded.
     */
    interface OnRequestPosterListener {
        fun onPosterDataLoaded(bean: ShopInfoBean?, goodsBean: GoodsInfoBean?)
        fun onPosterDataFailed()
    }

    /**vr视图点击事件*/
    fun onVrGoodsClick(v : View){
        // Share, consult and follow need a token. Without one, loginAction records 2, 1 or 3 and
        // the login screen opens, and the action runs after a successful login.
        when (v.id) {
            R.id.vr_answer_share_iv, R.id.vr_answer_one_iv -> {
                if (!BaseManager.hasToken()) {
                    loginAction = 2
                    startLoginForResult()
                } else
                    dispatchAction(2)
            }
            R.id.vr_answer_tv, R.id.vr_answer_two_iv -> {
                if (!BaseManager.hasToken()) {
                    loginAction = 1
                    startActivityForResult(Intent(this, LoginActivity::class.java), LOGIN_REQUEST_CODE)
                } else
                    dispatchAction(1)


            }
            R.id.vr_goods_follow_iv -> {
                if (!BaseManager.hasToken()) {
                    loginAction = 3
                    startLoginForResult()
                } else
                    dispatchAction(3)

            }
            R.id.vr_goods_share_iv, R.id.vr_goods_share_tv -> {
                if (guideFlag)
                    showGoodsSharePoster(goodsId2 ?: 0)
                else {
                    // Without guideFlag the goods page is shared directly, with the shop name, the
                    // goods name and the preview image stored in goodsCategory.
                    SharePoint.shareP(shopUniqueId, goodsId2, BaseManager.hasToken())
                    val headVrUrl = com.ralbetra.shop.util.SkipToVrWebUtil.buildVrWebUrl(shopUniqueId, goodsId2.toString(), "")
                    val title = "【$shopName】$goodsName2"
                    val desc = "3D实景展示，手机逛遍家居卖场！"
                    WXUtils(this).shareWebpageToSession(this, headVrUrl, title, desc, goodsCategory, "")
                }
            }
            // Close buttons for the shop and goods sheets.
            R.id.vr_shop_cl, R.id.vr_shop_arrow_iv,R.id.vrShopCL -> {
                answerSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            }
            R.id.vr_goods_cl,  R.id.vr_goods_arrow_iv, R.id.vrGoodsCL -> {
                goodsBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    /**替换商品列表*/
    private fun appendShopGoods(list: List<ShopGoodsDetailBean>) {
        // Replaces the recommendations and shows the more label.
        categoryView?.findViewById<TextView>(R.id.vrGoodsShopMoreTV)?.visibility = View.VISIBLE
        val goodsBeans = allGoodsAdapter2?.getData()
        if (goodsBeans != null) {
            if (goodsBeans.size > 0)
                goodsBeans.clear()
            goodsBeans.addAll(list)
            allGoodsAdapter2?.notifyDataSetChanged()
        }
    }

    /**清空商品*/
    private fun clearShopGoods() {
        // Notifies the adapter only when something was removed.
        categoryView?.findViewById<TextView>(R.id.vrGoodsShopMoreTV)?.visibility = View.GONE
        val goodsBeans = allGoodsAdapter2?.getData()
        if (goodsBeans != null) {
            if (goodsBeans.size > 0) {
                goodsBeans.clear()
                allGoodsAdapter2?.notifyDataSetChanged()
            }
        }
    }

    /**重置状态布局*/
    private fun resetGoodsStatusLayout() {
        findViewById<MultipleStatusLayout>(R.id.goodsMultipleStatusLayout).showFail()
    }

    /**媒体库引用*/
    fun gotoMediaGallery(isShopBanner: Boolean) {
        // Opens the gallery at the current media page. The head page is not media, so when it is
        // present the index drops by one: page 3 opens item 2.
        if (isShopBanner) {
            val images = ArrayList<String>()
            for (bean in shopImageList) {
                images.add(bean.fileUrl)
            }

            val videos = ArrayList<String>()
            for (bean in shopVideoList) {
                videos.add(bean.fileUrl)
            }

            //当前页码
            var currentPosition =
                if (isAuthorized) {
                    findViewById<ViewPager>(R.id.vp_shop_img).currentItem - 1
                } else {
                    findViewById<ViewPager>(R.id.vp_shop_img).currentItem
                }
            MediaGalleryActivity.startMediaGalleryActivity(this, videos.toTypedArray(), images.toTypedArray(), currentPosition)
            if (videos.isNotEmpty()) {
                Handler().postDelayed({ }, 500)
            }
        } else {
            //当前页码
            var currentPosition =
                if (isHeadGoodsOffset) {
                    categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).currentItem - 1
                } else {
                    categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).currentItem
                }
            MediaGalleryActivity.startMediaGalleryActivity(this, goodsVideoList?.toTypedArray(), goodsImageList.toTypedArray(), currentPosition)
            goodsVideoList?.let {
                if (it.isNotEmpty()) {
                    Handler().postDelayed({ }, 500)
                }
            }
        }
    }

    /**商品分享*/
    fun showGoodsSharePoster(goodsId: Int) {
        // Requests the goods poster data, then shows the share dialog with three choices:
        // mini-program share, chat share (needs a token) and poster making.
        BuryPointUtils.trackClick(this, "分享页/导购分享", "9144", goodsId.toString(), "导购商品分享", "$shopName$goodsName2", "")
        requestPoster(3, goodsId.toString(), object : OnRequestPosterListener {
            override fun onPosterDataLoaded(bean: ShopInfoBean?, goodsBean: GoodsInfoBean?) {
                newSharePosterDialog?.shareListener = object : PosterShareDialog.OnShareListener {
                    override fun onShareWeiXin() {
                        val url = SkipToVrWebUtil.getVrUrl(goodsBean!!.tagInfo!!.shopUniqueId!!, "$goodsId", "")
                        val title = """[${goodsBean.tagInfo?.goodsInfo?.goodsName}]手机实景逛店，来看看我喜欢的那一款吧！"""
                        val desc = "3D实景展示，手机逛遍家居卖场！"
                        val imgUrl = goodsBean.tagInfo?.tagImgUrl
                        // sid and tid carry the user id when it is known (not -1). For user 42,
                        // shop S1 and goods 7 the path is
                        // /pages/vr_view/main?shopUniqueId=S1&labelId=7&sid=42&tid=42.
                        val sid = if (BaseManager.userUId == -1)
                            ""
                        else "&sid=" + BaseManager.userUId + "&tid=" + BaseManager.userUId
                        val shopCode = shopUniqueId
                        val path = "/pages/vr_view/main?shopUniqueId=$shopCode&labelId=$goodsId$sid"
                        WXUtils(this@WebActivity).shareMiniProgramByUrl(this@WebActivity, url, title, desc, imgUrl, path)
                        SharePoint.shareP(goodsBean.tagInfo?.shopUniqueId, goodsId, true)
                    }

                    override fun onShareIM() {
                        // Chat share stores the goods id and poster data for dispatchAction 4.
                        // Without a token, loginAction 4 waits for the login.
                        if (BaseManager.hasToken()) {
                            selectedGoodsPosition = goodsId
                            goodsInfoBean = goodsBean
                            dispatchAction(4)
                        } else {
                            loginAction = 4
                            showCancelDialog(this@WebActivity)
                        }
                    }

                    override fun onShareMake() {
                        PosterActivity.startActivityForGoods(this@WebActivity, goodsId.toString())

                    }
                }
                newSharePosterDialog?.show()
            }

            override fun onPosterDataFailed() {

            }
        })
    }

    /**打开店铺页面*/
    fun openShopSheet(path: String = "",isAuth: Boolean) {

        // isAuth decides whether the shop pager gets a head page. It is stored first because
        // bindShopDetail reads it when 10001 answers.
        this.isAuthorized = isAuth

        if (!TextUtils.isEmpty(shopUniqueId)) {
            // The shop sheet and its list are built on the first call only, then set hidden so the
            // test below opens the sheet.
            if (!hasInitShopSheet) {
                hasInitShopSheet = true
                initViews()

                answerSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            }

            // Acts only while the sheet is hidden. The sheet then opens collapsed and scrolled to
            // the top, and the shop detail (10001, with the user's position) and the first goods
            // page (100222) are requested.
            if (answerSheet?.state == BottomSheetBehavior.STATE_HIDDEN) {
                /**请求逻辑*/
                findViewById<FrameLayout>(R.id.shop_list_fl).visibility = View.VISIBLE
                answerSheet?.peekHeight = (ScreenUtil.getScreenHeight(this) * 0.75).toInt() + findViewById<StatusBarHeightView>(R.id.status_height).measuredHeight + ScreenUtil.dp2px(this, 45f)
                answerSheet?.state = BottomSheetBehavior.STATE_COLLAPSED

                //重置滑动视图滑动
                (findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).layoutManager as StaggeredGridLayoutManager).scrollToPositionWithOffset(0, 0)

                if(path=="auto"){
                    BuryPointUtils.trackClick(this, "店铺页/点击店铺详情", "9148", shopUniqueId, "", path)
                }
                presenter.sendJsonFlagged(10001,ParamsBuilder.create()
                    .addNumber("latitude", BusinessCommonUtils.lat)
                    .addNumber("longitude", BusinessCommonUtils.lon)
                    .addString("shopUniqueId",shopUniqueId)
                    .toJsonObject(), true)

                // Page 1 with isDetailLoaded true makes appendGoods replace any earlier list.
                currentPage = 1
                isDetailLoaded = true
                presenter.sendCodeWithText(100222, currentPage, shopUniqueId)


            }
        }
    }


    /**
     * Filled by bindShopDetail; the shop branch of gotoMediaGallery must not run before it.
     */
    private lateinit var shopImageList: ArrayList<ShopFileBean>
    private lateinit var shopVideoList: ArrayList<ShopFileBean>

    /**
     * 设置页面数据
     */
    private fun bindShopDetail(shopDetailBean: VrShopDetailBean) {

        // Pages of the previous shop are cleared before the new ones are added.
        imagePagerAdapter?.clear()

        // Requests this shop's question list (10004).
        requestGoodsOrShopDetail(0, shopDetailBean.shopUniqueId)

        this.shopDetail = shopDetailBean

        // 店铺信息
        GlideImageLoader().loadCircle(
                this,
                shopDetailBean.logoUrl,
                goodsListView!!.findViewById<ImageView>(R.id.iv_shop_logo),
                R.mipmap.mrt_list_goods
        )

        goodsListView!!.findViewById<TextView>(R.id.tv_shop_name).text = shopDetailBean.shopName

        val labelList = shopDetailBean.labelList
        // Labels, coupons and the long description show only when present; the coupon block hides
        // when there are no coupons.
        if (labelList != null && labelList.isNotEmpty()) {
            goodsListView!!.findViewById<LinearLayout>(R.id.layout_icon).visibility = View.VISIBLE
            val labelView1 = goodsListView!!.findViewById<TextView>(R.id.tv_label1)
            val labelView2 = goodsListView!!.findViewById<TextView>(R.id.tv_label2)
            val labelView3 = goodsListView!!.findViewById<TextView>(R.id.tv_label3)
            bindLabels(labelList, labelView1, labelView2, labelView3)
        }

        val couponListForCs = shopDetailBean.couponList
        if (couponListForCs != null && couponListForCs.isNotEmpty()) {
            goodsListView!!.findViewById<LinearLayout>(R.id.vrShopCouponListLL).removeAllViews()
            val couponLayout = goodsListView!!.findViewById<LinearLayout>(R.id.vrShopCouponListLL)
            addCouponViews(couponListForCs, couponLayout, 0)
        } else {
            goodsListView!!.findViewById<LinearLayout>(R.id.layout_discount).visibility = View.GONE
        }

        goodsListView!!.findViewById<TextView>(R.id.tv_shop_detail).text = shopDetailBean.shortDesc
        goodsListView!!.findViewById<TextView>(R.id.tv_shop_address).text = shopDetailBean.address
        goodsListView!!.findViewById<TextView>(R.id.tv_shop_distance).text = "距您" + shopDetailBean.distance + "km"

        if (!VerifyUtils.isBlank(shopDetailBean.detailDesc)) {
            goodsListView!!.findViewById<LinearLayout>(R.id.layout_shop_detailDesc_ll).visibility = View.VISIBLE
            goodsListView!!.findViewById<TextView>(R.id.tv_shop_desc).text = shopDetailBean.detailDesc
        }

        // The collection state and icon follow the server's value.
        collected = shopDetailBean.collected
        if (shopDetailBean.collected) {
            findViewById<ImageView>(R.id.iv_collection).setImageResource(R.mipmap.vr_optimize_collection_select)
            findViewById<TextView>(R.id.tv_shop_collection).text = "已收藏"
        } else {
            findViewById<ImageView>(R.id.iv_collection).setImageResource(R.mipmap.vr_optimize_collection)
            findViewById<TextView>(R.id.tv_shop_collection).text = "收藏"
        }

        if (shopDetailBean.guideFlag){
            findViewById<RelativeLayout>(R.id.rl_answer_layout).visibility=View.GONE
            goodsListView?.findViewById<View>(R.id.layout_goods_introduce)?.visibility=View.GONE
        }

        // Button sets: a guide shop that can chat gets share, collect, send card and, with goods,
        // goods info. A shop with goods and chat gets share, collect, goods info and, with a
        // guide, ask. A shop with no goods and no chat gets only the wide share and collect
        // buttons. Any other shop gets share and collect, plus goods info and ask where they
        // apply.
        if (shopDetailBean.guideFlag && shopDetailBean.canIm){// 能私聊有导购
            findViewById<RelativeLayout>(R.id.rl_share).visibility=View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_collection).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_send_card).visibility=View.VISIBLE
            if (shopDetailBean.hasGoods){
                findViewById<TextView>(R.id.tv_shop_goods_info).visibility=View.VISIBLE
            }
        }else if (shopDetailBean.hasGoods && shopDetailBean.canIm){
            findViewById<RelativeLayout>(R.id.rl_share).visibility=View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_collection).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_shop_goods_info).visibility=View.VISIBLE
            if (shopDetailBean.hasGuide){
                findViewById<TextView>(R.id.tv_shop_ask_detail).visibility=View.VISIBLE
            }
        }else if (!shopDetailBean.hasGoods && !shopDetailBean.canIm){
            findViewById<RelativeLayout>(R.id.rl_share).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.rl_collection).visibility=View.GONE
            findViewById<TextView>(R.id.tv_shop_ask_detail).visibility=View.GONE
            findViewById<TextView>(R.id.tv_shop_goods_info).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.rl_big_share).visibility=View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_big_collection).visibility=View.VISIBLE
            if (shopDetailBean.collected){
                findViewById<TextView>(R.id.tv_shop_collection_select).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_shop_collection_unselect).visibility=View.GONE
            }else{
                findViewById<TextView>(R.id.tv_shop_collection_select).visibility=View.GONE
                findViewById<TextView>(R.id.tv_shop_collection_unselect).visibility=View.VISIBLE
            }
        }else{
            findViewById<RelativeLayout>(R.id.rl_share).visibility=View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_collection).visibility=View.VISIBLE
            if (shopDetailBean.hasGoods){
                findViewById<TextView>(R.id.tv_shop_goods_info).visibility=View.VISIBLE
            }
            if (shopDetailBean.canIm && shopDetailBean.hasGuide){
                findViewById<TextView>(R.id.tv_shop_ask_detail).visibility=View.VISIBLE
            }
        }

        // The URLs are resized in place, so the shop detail's own list changes too.
        shopImageList = shopDetailBean.shopImgList as ArrayList<ShopFileBean>
        for (shopFileBean in shopImageList) {
            shopFileBean.fileUrl = CommonUtils.getLimitResizeUrl(shopFileBean.fileUrl, 710, 710)
        }

        shopVideoList = shopDetailBean.shopVideoList as ArrayList<ShopFileBean>

        /**
         * 如果没有图片则默认门头视图
         */
        if (shopImageList.size == 0 && shopDetailBean.orientationList != null && shopDetailBean.orientationList!!.size > 0) {
            // With no images and no videos, the orientation images stand in. When that list is
            // empty rather than null, the entrance image is used instead.
            if (shopVideoList.size == 0) {
                for (sceneImage in shopDetailBean.orientationList!!) {
                    shopImageList.add(ShopFileBean(CommonUtils.getLimitResizeUrl(sceneImage.imgUrl, 710, 710), "", 0))
                }
            }
        }

        if (shopImageList.size == 0 && shopDetailBean.orientationList != null && shopDetailBean.orientationList!!.size == 0) {
            if (shopVideoList.size == 0) {
                val shopEntranceImgUrl = shopDetailBean.shopEntranceImgUrl
                if (!TextUtils.isEmpty(shopEntranceImgUrl)) {
                    shopImageList.add(
                        ShopFileBean(
                            CommonUtils.getLimitResizeUrl(
                                shopEntranceImgUrl,
                                710,
                                710
                            ), "", 0
                        )
                    )
                }
            }
        }

        // Pages follow the goods order: the optional head page, then videos, then images. With no
        // media at all, the counter and the card hide.
        if (shopImageList.size > 0 || shopVideoList.size > 0) {
            if (isAuthorized) {
                val goodsImageFragment = VRGoodsImageFragment.newInstanceWithShopAnim(
                        CommonUtils.getLimitResizeUrl(
                                shopDetailBean.shopEntranceImgUrl,
                                710,
                                710
                        ),
                        true, true
                )
                goodsImageFragment.listener = object : VRGoodsImageFragment.OnVRImageListener {
                    override fun onImageClick() {
                        val bottomSheetBehavior = answerSheet
                        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
                    }

                }
                imagePagerAdapter?.addFragment(goodsImageFragment, "vrShop")
            }
            for (shopFileBean in shopVideoList) {
                val videoFragment = VRGoodsVideoFragment.newInstance(
                    shopFileBean.fileUrl, true
                )
                imagePagerAdapter?.addFragment(videoFragment, shopFileBean.fileUrl)
            }

            for (shopFileBean in shopImageList) {
                val shopImgFragment = VRGoodsImageFragment.newInstanceWithShop(
                    shopFileBean.fileUrl, true
                )
                imagePagerAdapter?.addFragment(shopImgFragment, shopFileBean.fileUrl)
            }
            // Authorized with 1 video and 2 images, the counter shows 1/4; unauthorized, it shows
            // 1/3.
            if (isAuthorized) {
                goodsListView!!.findViewById<TextView>(R.id.tv_img_position).text = "1/" + (shopVideoList.size + shopImageList.size + 1)
            } else {
                goodsListView!!.findViewById<TextView>(R.id.tv_img_position).text = "1/" + (shopVideoList.size + shopImageList.size + 0)
            }
        } else {
            goodsListView!!.findViewById<TextView>(R.id.tv_img_position).visibility = View.GONE
            goodsListView!!.findViewById<CardView>(R.id.card_shop_detail).visibility = View.GONE
        }
        imagePagerAdapter?.notifyDataSetChanged()
        goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).setCurrentItem(0, false)

        goodsListView!!.findViewById<ImageView>(R.id.iv_location).setOnClickListener {
            openMapNearby(
                shopDetailBean.address,
                shopDetailBean.latitude,
                shopDetailBean.longitude
            )

            BuryPointUtils.trackClick(
                this,
                "店铺页/店铺详情弹窗/导航", "9150",
                shopUniqueId, mTitleName, "店铺详情页"
            )
        }

        goodsListView!!.findViewById<ImageView>(R.id.iv_map).setOnClickListener {
            openMapNearby(
                shopDetailBean.address,
                shopDetailBean.latitude,
                shopDetailBean.longitude
            )
            BuryPointUtils.trackClick(
                this,
                "店铺页/店铺详情弹窗/导航", "9150",
                shopUniqueId, mTitleName, "店铺详情页"
            )
        }

        goodsListView!!.findViewById<ImageView>(R.id.iv_phone).setOnClickListener {
            callPhone(shopDetailBean.shopMobile ?: "")

            BuryPointUtils.trackClick(
                this,
                "店铺页/店铺详情页/拨打店铺电话", "7369",
                shopUniqueId, "", "店铺详情页"
            )
        }

        findViewById<RelativeLayout>(R.id.rl_collection).setOnClickListener { v: View ->
            if (!BaseManager.hasToken()) {
                // Both collection buttons need a token. The small one runs action 8 and the wide
                // one action 9, answered by results 10002 and 10003.
                loginAction = 8
                showCancelDialog()
                return@setOnClickListener
            }
            dispatchAction(8)
        }

        findViewById<RelativeLayout>(R.id.rl_big_collection).setOnClickListener { v: View ->
            if (!BaseManager.hasToken()) {
                loginAction = 9
                showCancelDialog()
                return@setOnClickListener
            }
            dispatchAction(9)
        }

        // Mini-program path for the direct share, built from the shop id.
        val shopId = shopDetailBean.shopUniqueId
        val shopPath = "/pages/vr_view/main?shopUniqueId=$shopId"

        findViewById<RelativeLayout>(R.id.rl_share).setOnClickListener {
            // Guide shops share a poster. Other shops share the page directly and record the
            // share.
            if (shopDetailBean.guideFlag) {
                showSharePoster(shopDetailBean.shopUniqueId, shopDetailBean!!.shopName)
            } else {
                SharePoint.shareP(
                    shopUniqueId,
                    null,
                    BaseManager.hasToken()
                )

                WXUtils(this).shareWebpageToSession(
                    this,
                    SkipToVrWebUtil.getVrUrl(shopDetailBean.shopUniqueId, "", ""),
                    "【海狸逛逛】" + shopDetailBean!!.shopName,
                    "3D实景展示，手机逛遍家居卖场！",
                    shopDetailBean.logoUrl,
                    shopPath
                )

            }

            BuryPointUtils.trackClick(
                    this,
                    "店铺页/店铺详情页/分享", "7776",
                    shopUniqueId, mTitleName
            )
        }

        findViewById<RelativeLayout>(R.id.rl_big_share).setOnClickListener {
            if (shopDetailBean.guideFlag) {
                showSharePoster(shopDetailBean.shopUniqueId, shopDetailBean!!.shopName)
            } else {
                SharePoint.shareP(
                    shopUniqueId,
                    null,
                    BaseManager.hasToken()
                )
                WXUtils(this).shareWebpageToSession(
                    this,
                    SkipToVrWebUtil.getVrUrl(shopDetailBean.shopUniqueId, "", ""),
                    "【海狸逛逛】" + shopDetailBean.shopName,
                    "3D实景展示，手机逛遍家居卖场！",
                    shopDetailBean.logoUrl,
                    shopPath
                )
            }
            BuryPointUtils.trackClick(
                    this,
                    "店铺页/店铺详情页/分享", "7776",
                    shopUniqueId, mTitleName
            )
        }

        // Switches from the shop sheet to the goods list by category.
        findViewById<TextView>(R.id.tv_shop_goods_info).setOnClickListener {
            val bottomSheetBehavior = answerSheet
            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
            presenter.notifyText(5000, shopUniqueId)
            BuryPointUtils.trackClick(
                    this,
                    "店铺页/店铺详情页/商品橱窗", "9151",
                    shopUniqueId, "店铺详情页，vr底部按钮"
            )
        }

        // Send card (action 5) and ask details (action 6) need a token.
        findViewById<TextView>(R.id.tv_send_card).setOnClickListener {
            if (!BaseManager.hasToken()) {
                loginAction = 5
                showCancelDialog()
                return@setOnClickListener
            }
            dispatchAction(5)
        }

        findViewById<TextView>(R.id.tv_shop_ask_detail).setOnClickListener {
            if (!BaseManager.hasToken()) {
                loginAction = 6
                showCancelDialog()
                return@setOnClickListener
            }
            dispatchAction(6)
        }

        // Static map preview for the shop's coordinates, shown in iv_map.
        val url = getStaticMapUrl(
            shopDetailBean.longitude,
            shopDetailBean.latitude
        )

        GlideImageLoader().loadCenterCrop(
            this,
            url,
            goodsListView!!.findViewById<ImageView>(R.id.iv_map),
            R.mipmap.mrt_305
        )

        goodsListView!!.findViewById<View>(R.id.layout_vr_detail_).setOnClickListener {
            launchWebActivity()
        }
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_vr_tv).setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).setBackgroundColor(Color.TRANSPARENT)
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).setBackgroundColor(Color.TRANSPARENT)
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_vr_tv).visibility=View.GONE
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).visibility=View.VISIBLE
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).visibility=View.VISIBLE

        val list = ArrayList<TextView>()
        list.add(goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_vr_tv))
        list.add(goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv))
        list.add(goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv))

        // Tab rules match the goods header: video is highlighted when there are videos, otherwise
        // images. With a head page, the head tab is the one highlighted.
        if (shopVideoList.isNotEmpty()){
            goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).visibility=View.VISIBLE
            if (isAuthorized) {
                goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).setBackgroundColor(Color.TRANSPARENT)
            }else{
                goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
            }
        }else{
            goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).visibility=View.GONE
            if (shopImageList.isNotEmpty()){
                goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).visibility=View.VISIBLE
                if (isAuthorized){
                    goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).setBackgroundColor(Color.TRANSPARENT)
                }else{
                    goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
                }
            }else{
                goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).visibility=View.GONE
            }
        }

        if (isAuthorized){
            goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_vr_tv).visibility=View.VISIBLE
        }else{
            goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_vr_tv).visibility=View.GONE
        }
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_vr_tv).setOnClickListener {
            selectIndicator(list, 0)
            goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).setCurrentItem(0)
        }
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).setOnClickListener {
            selectIndicator(list, 1)
            if (isAuthorized){
                goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).setCurrentItem(1)
            }else{
                goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).setCurrentItem(0)
            }
        }

        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).setOnClickListener {
            selectIndicator(list, 2)
            // The image tab jumps past the videos, plus one for the head page.
            val videoSize = shopVideoList.size
            if (isAuthorized){
                goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).setCurrentItem(1 + videoSize)
            }else{
                goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).setCurrentItem(videoSize)
            }
        }
        // Without a head page, both tabs hide unless there are both videos and images.
        if (!isAuthorized){
            if (shopImageList.isEmpty() || shopVideoList.isEmpty()){
                goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).visibility=View.GONE
                goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).visibility=View.GONE
            }
        }
        goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Maps a page back to its tab using the same ranges as the goods pager.
            override fun onPageSelected(position: Int) {
                if (isAuthorized) {
                    if (position == 0) {
                        selectIndicator(list, 0)
                    }
                    val videoSize = shopVideoList.size
                    if (videoSize > 0) {
                        if (1 <= position && videoSize >= position) {
                            selectIndicator(list, 1)
                        }
                    }
                    val imageSize = shopImageList.size
                    if (imageSize > 0) {
                        if (videoSize + 1 <= position && videoSize + imageSize >= position) {
                            selectIndicator(list, 2)
                        }
                    }
                } else {
                    val videoSize = shopVideoList.size
                    if (videoSize > 0) {
                        if (position >= 0 && videoSize >= position) {
                            selectIndicator(list, 1)
                        }
                    }

                    val imageSize = shopImageList.size
                    if (imageSize > 0) {
                        if (videoSize <= position && videoSize + imageSize > position) {
                            selectIndicator(list, 2)
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

    }


    private var startTime: Long? = null

    private var isLoaded = false
    private var isPaused = false
    private var retryCount = 0


    private fun launchWebActivity() {
        // Opens a CMS page in a new WebActivity.
        val intent = Intent(this, WebActivity::class.java)
        // 当前构建环境为 prd
        val url = if ("prd" == "uat1" || "prd" == "stg")
            Constant.ConfigUrl.cmsPageUrlTwo
        else
            Constant.ConfigUrl.cmsPageUrlOne
        intent.putExtra(EXTRA_URL, url)
        startActivity(intent)
    }

    /**
     * 初始化view
     */
    private fun initViews() {
        // Builds the shop header and sheet once, guarded by hasInitShopSheet, and sets up paging
        // for the shop's goods list.
        goodsListView = LayoutInflater.from(this).inflate(R.layout.layout_vr_shop_details_head, null)
        goodsListView!!.tag = true
        goodsListView!!.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        goodsListView!!.vp_shop_img.offscreenPageLimit = 1
        // One pager adapter, reused by every bindShopDetail.
        imagePagerAdapter = VPNotifyFragmentAdapter(this.supportFragmentManager)
        goodsListView!!.vp_shop_img.adapter = imagePagerAdapter


        goodsListView!!.vp_shop_img.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page counter: with the head page, 1 video and 2 images, page 2 shows 2/4.
            override fun onPageSelected(position: Int) {
                if (isAuthorized) {
                    goodsListView!!.tv_img_position.text = "${position + 1}/${shopVideoList.size + shopImageList.size + 1}"
                } else {
                    goodsListView!!.tv_img_position.text = "${position + 1}/${shopVideoList.size + shopImageList.size}"
                }
            }

        })

        val layoutParams = goodsListView!!.card_shop_detail.layoutParams
        layoutParams.height = ScreenUtil.getScreenWidth(this) - ScreenUtil.dp2px(this, 26f)
        goodsListView!!.card_shop_detail.layoutParams = layoutParams

        // BottomSheetBehavior
        answerSheet = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.vrShopLL))
        // Same callbacks as the goods sheet: the bottom bar slides with a negative offset, and
        // hiding closes the frame and the float and stops video.
        answerSheet?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset <= 0) {
                    findViewById<LinearLayout>(R.id.shopDetailsBottomV).scrollTo(0, (slideOffset * ScreenUtil.dp2px(this@WebActivity, 60f)).toInt())
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                MyLogger.logDebugWithTag("mBottomSheetBehavior", "p1:$newState")
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // 把蒙层隐藏
                    findViewById<FrameLayout>(R.id.shop_list_fl).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_flow_answer_parent).visibility = View.GONE
                    LocalBroadcastManager.getInstance(this@WebActivity).sendBroadcast(Intent("video_action_close"))
                    Log.e(pageTag, "mBottomSheetBehavior-HIDDEN")
                }
            }
        })

        /**
         * 商品adapter
         */
        allGoodsAdapter = AllGoodsAdapter(this, ArrayList(), false)
        allGoodsAdapter?.hideLabel = true
        allGoodsAdapter?.setOnItemClick(object : AllGoodsAdapter.OnItemClick {
            override fun onItemClick(position: Int, uniqueId: String, goodsId: Long, shopName: String, goodsName: String, type: Int) {
                BuryPointUtils.trackClick(this@WebActivity, "店铺页/商品详情页/推荐商品点击", "9153", goodsId.toString(), goodsName.toString(), uniqueId.toString(), "")
                // A shop goods tap opens that goods through the page and hides the shop sheet
                // (type 3).
                selectGoods(goodsId.toInt(), 3)
            }
        })


        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).layoutManager = layoutManager
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).adapter = allGoodsAdapter
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).itemAnimator = null
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).addItemDecoration(StaggeredDividerItemDecoration(this))

        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).addHeaderView(goodsListView)
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).setNoLoadMoreHideView(false)
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).setNoLoadMoreHideViewFrist(true)

        val footerView = (findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).getmLoadMoreView().footerView as RelativeLayout).getChildAt(0)
        footerView.setBackgroundColor(Color.TRANSPARENT)

        // Load-more asks for the next page with isDetailLoaded false, so appendGoods adds to the
        // list.
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                currentPage++
                isDetailLoaded = false
                presenter.sendCodeWithText(100222, currentPage, shopUniqueId)
            }
        })

        // Retry starts again from page 1.
        findViewById<MultipleStatusLayout>(R.id.shopMultipleStatusLayout).setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                findViewById<MultipleStatusLayout>(R.id.shopMultipleStatusLayout).hideNotify()
                currentPage = 1
                isDetailLoaded = true
                presenter.sendCodeWithText(100222, currentPage, shopUniqueId)
            }
        })

        // Earlier scroll listeners on this list are removed before this one is added.
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).clearOnScrollListeners()
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Stops videos once the shop media pager scrolls off screen.
                if (!isImageVisible) {
                    LocalBroadcastManager.getInstance(this@WebActivity).sendBroadcast(Intent("video_action_pause_init"))
                }

                val recyclerLayoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
                val lastVisibleItemPosition = IntArray(recyclerLayoutManager.spanCount)
                recyclerLayoutManager.findLastVisibleItemPositions(lastVisibleItemPosition)
                // Triggers load-more when the largest last-visible position reaches the end: spans
                // at 18 and 19 with 20 items gives 19 >= 19.
                val lastItem = IntenetUtil.findMax(lastVisibleItemPosition)
                val childCount = recyclerView.layoutManager!!.childCount
                val totalCount = recyclerView.layoutManager!!.itemCount
                // 滑动到最后一项时加载更多
                if (childCount > 0 && lastItem >= totalCount - 1) {
                    findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).triggerLoadMore()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                MyLogger.logDebugWithTag("shopLoadMoreTTTT", "newState:$newState")
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        showAnswer()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        hideAnswer()
                    }
                }
            }
        })

    }

    /**
     * 隐藏聊天列表
     */
    private fun hideAnswer() {
        // Hides the list on the first drag only; answerShowing blocks repeats until showAnswer
        // runs.
        if (answerShowing) {
            answerShowing = false
            findViewById<RecyclerView>(R.id.rv_answer).visibility = View.INVISIBLE
            startAnswerEnterAnimation()
        }
    }

    /**
     * 展示聊天列表
     */
    private fun showAnswer() {
        // Resets the guard and plays the slide back.
        answerShowing = true
        startAnswerExitAnimation()
    }


    /**
     * 判断轮播是否可见
     */
    private val isImageVisible: Boolean
        get() {
            // Same visibility test as isHeadViewPagerVisible, applied to the shop pager.
            val location = IntArray(2)
            goodsListView!!.vp_shop_img.getLocationInWindow(location)
            val rect = Rect(0, 0, location[0], location[1])
            return goodsListView!!.vp_shop_img.getLocalVisibleRect(rect)

        }

    /**
     * 根据经纬度获取地图图片
     */
    private fun getStaticMapUrl(latitude: Double, longitude: Double): String {
        // A 520 x 315 static image at zoom 18, centred on the two arguments in the order they are
        // given.
        return "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_MAP_AK&center=$latitude,$longitude&width=${520}&height=${315}&zoom=${18}"
    }

    /**
     * 打开地图app
     */
    fun openMapNearby(key: String, lat: Double, lng: Double) {
        // Without the Baidu map app installed, the SDK's POI nearby search opens with a 1000 m
        // radius around the point; with the app installed, MapUtils opens it. Errors from the
        // search are only printed.
        val appName = "com.baidu.BaiduMap"
        if (!MapUtils.isAppInstalled(this, appName)) {
            val locationLatLng = LatLng(lat, lng)
            val option = PoiParaOption().key(key).center(locationLatLng).radius(1000)
            try {
                BaiduMapPoiSearch.openBaiduMapPoiNearbySearch(option, this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            MapUtils.openMap(this, 1, key, lat, lng)

        }
    }


    /**
     * 展示优惠券列表
     */
    private fun addCouponViews(couponList: List<CouponListForCItem>, couponLl: LinearLayout, source: Int) {
        // Adds one view per coupon with the same labels as showCouponList. A tap claims the coupon
        // (3001) and tracks it from the shop detail (source 0) or the goods detail (source 1);
        // other sources send no tracking.
        for (coupon in couponList) {
            val couponView = LayoutInflater.from(this).inflate(R.layout.item_coupon_list, null)
            val couponLi = couponView.findViewById<RelativeLayout>(R.id.coupon_list_item_top_rl)
            couponLi.setBackgroundResource(R.drawable.shape_coupon_goods_bg)
            when (coupon.couponType) {
                1 -> {
                    couponView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【店铺专享券】${coupon.shopName}"
                    couponView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = "[${coupon.mallName}]"
                }
                2 -> {
                    couponView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【商品专享券】${coupon.goodsName}"
                    couponView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = coupon.shopName
                }
            }
            couponView.findViewById<TextView>(R.id.coupon_list_item_time_tv).text =
                    DateUtils.formatDate(coupon.validStartTimeMill
                            ?: 0) + "-" + DateUtils.formatDate(coupon.validEndTimeMill ?: 0)
            when (coupon.discountType) {
                1 -> {
                    couponView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponSub(TextChangeUtils.changeNumber(coupon.usedAmount
                            ?: 0.0).toString())
                    couponView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(coupon.thresholdAmount
                            ?: 0.0)}元"
                }
                2 -> {
                    couponView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDiscount("${TextChangeUtils.changeNumber(coupon.discount
                            ?: 0.0)}折")
                    couponView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(coupon.thresholdAmount
                            ?: 0.0)}元"
                }
                3 -> {
                    couponView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDefaultTxt(coupon.customDiscount
                            ?: "")
                    couponView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = TextChangeUtils.couponDefaultTxt(coupon.customThreshold
                            ?: "")
                }
            }

            if (coupon.taken == true) {
                couponView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).visibility = View.GONE
                couponView.findViewById<ImageView>(R.id.coupon_have_iv).visibility = View.VISIBLE
            } else {
                couponView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).visibility = View.VISIBLE
                couponView.findViewById<ImageView>(R.id.coupon_have_iv).visibility = View.GONE
            }
            couponView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).setOnClickListener {
                couponButton = couponView.findViewById<TextView>(R.id.coupon_list_item_btn_tv)
                closeImageView = couponView.findViewById<ImageView>(R.id.coupon_have_iv)
                presenter.sendCode(3001,coupon.couponId?:-1)
                when(source){
                    0->{
                        BuryPointUtils.trackClick(this@WebActivity,
                                "店铺页/商品详情页弹窗/领取优惠券",
                                "9149",
                                coupon.couponId.toString(),
                                shopUniqueId,
                                "店铺详情页领券")
                    }
                    1-> {
                        BuryPointUtils.trackClick(this@WebActivity,
                                "店铺页/商品详情页弹窗/领取优惠券",
                                "9149",
                                coupon.couponId.toString(),
                                shopUniqueId,
                                "商品详情页领券")
                    }
                }

            }
            couponLl.addView(couponView)
        }
    }

    /**
     * 初始化标签
     */
    private fun bindLabels(labelList: List<Label>?, tv1: TextView, tv2: TextView, tv3: TextView) {
        if (!labelList.isNullOrEmpty()) {
            // Up to three labels: one, two or three fill that many views, while a longer list
            // matches no branch and leaves the views as they were.
            when (labelList.size) {
                1 -> {
                    tv1.visibility = View.VISIBLE
                    tv2.visibility = View.GONE
                    tv3.visibility = View.GONE
                    tv1.text = TextHandleUtils.abbreviate5(labelList[0].labelName)
                    setLabelStyle(labelList[0].labelColor, tv1)
                }
                2 -> {
                    tv1.visibility = View.VISIBLE
                    tv2.visibility = View.VISIBLE
                    tv3.visibility = View.GONE
                    tv1.text = TextHandleUtils.abbreviate5(labelList[0].labelName)
                    tv2.text = TextHandleUtils.abbreviate5(labelList[1].labelName)
                    setLabelStyle(labelList[0].labelColor, tv1)
                    setLabelStyle(labelList[1].labelColor, tv2)
                }
                3 -> {
                    tv1.visibility = View.VISIBLE
                    tv2.visibility = View.VISIBLE
                    tv3.visibility = View.VISIBLE
                    tv1.text = TextHandleUtils.abbreviate5(labelList[0].labelName)
                    tv2.text = TextHandleUtils.abbreviate5(labelList[1].labelName)
                    tv3.text = TextHandleUtils.abbreviate5(labelList[2].labelName)
                    setLabelStyle(labelList[0].labelColor, tv1)
                    setLabelStyle(labelList[1].labelColor, tv2)
                    setLabelStyle(labelList[2].labelColor, tv3)
                }
            }
        }
    }

    private fun setLabelStyle(label:Int,tv:TextView){
        // Styles 2 and 3 each get their own text color and background; every other value gets the
        // third style.
        if (label==2){
            tv.setTextColor(resources.getColor(R.color.color_879BB2))
            tv.setBackgroundResource(R.drawable.shape_label2_bg)
        }else if (label==3){
            tv.setTextColor(resources.getColor(R.color.color_C0A570))
            tv.setBackgroundResource(R.drawable.shape_label1_bg)
        }else {
            tv.setTextColor(resources.getColor(R.color.color_FF5F47))
            tv.setBackgroundResource(R.drawable.business_shape_label3_bg)
        }
    }

    /**
     * 生成门店海报
     * @param shopId 门店id
     * @param shopName 门店名称
     */
    fun showSharePoster(shopId: String, shopName: String) {
        // The id is stored even when empty, for dispatchAction 7; an empty id then returns without
        // a poster.
        this.shopId = shopId
        if (TextUtils.isEmpty(shopId)) {
            return
        }
        // Runs on the UI thread, so it can be called from any thread.
        runOnUiThread(object : Runnable {
            override fun run() {
                BuryPointUtils.trackClick(this@WebActivity, "分享页/导购分享", "9144", shopId, "导购店铺分享", shopName, "")
                requestPoster(1, shopId, object : OnRequestPosterListener {
                    override fun onPosterDataLoaded(info: ShopInfoBean?, goodsInfo: GoodsInfoBean?) {
                        newSharePosterDialog?.shareListener = object : PosterShareDialog.OnShareListener {
                            override fun onShareWeiXin() {
                                val smallPicUrl: String
                                val wxShareUrl = SkipToVrWebUtil.getVrUrl(shopId, "", "")
                                val wxShareId: String
                                // sid and tid are added only for a known user. The thumbnail is
                                // the first orientation image, or empty.
                                if (BaseManager.userUId == -1) {
                                    wxShareId = ""
                                } else {
                                    wxShareId = "&sid=${BaseManager.userUId}&tid=${BaseManager.userUId}"
                                }
                                val wxTitle = "[${info?.modelInfo?.shopName}]开启360°手机逛店之旅～"
                                val smallPic = "/pages/vr_view/main?shopUniqueId=" + shopId + wxShareId
                                if (info?.orientationList?.isNotEmpty() == true) {
                                    smallPicUrl = info.orientationList!![0]?.imgUrl ?: ""
                                } else {
                                    smallPicUrl = ""
                                }
                                WXUtils(this@WebActivity).shareMiniProgramByUrl(this@WebActivity, wxShareUrl, wxTitle, "3D实景展示，手机逛遍家居卖场！", smallPicUrl, smallPic)
                                SharePoint.shareP(info?.modelInfo?.shopUniqueId, null, true)
                            }

                            override fun onShareIM() {
                                // Chat share needs a token; without one, loginAction 7 runs after
                                // login.
                                if (BaseManager.hasToken()) {
                                    dispatchAction(7)
                                } else {
                                    loginAction = 7
                                    showCancelDialog(this@WebActivity)
                                }
                            }

                            override fun onShareMake() {
                                PosterActivity.startActivityForShop(this@WebActivity, shopId)
                            }
                        }
                        newSharePosterDialog?.show()
                    }

                    override fun onPosterDataFailed() {}
                })
            }
        })
    }

    /**
     * 请求分享店铺数据
     */
    fun requestShopData(shopId: String, notifyCode: Int) {
        // Sends the shop id under the given code. dispatchAction uses 10002 and 10003, which
        // showResult answers.
        val params = ParamsBuilder.create().addString("shopUniqueId", shopId).toJsonObject()
        presenter.notifyJson(notifyCode, params, true)
    }

    /**
     * 追加商品数据
     */
    private fun appendGoods(goodsList: List<ShopGoodsDetailBean>) {
        val adapterData = allGoodsAdapter?.getData()
        adapterData?.let {
            // On a first page the old items are cleared, so start is 0 and the whole list
            // refreshes. Page 2 after 10 items inserts the new items at position 10.
            if (isDetailLoaded && it.isNotEmpty()) {
                it.clear()
            }
            val start = it.size
            adapterData.addAll(goodsList)
            if (start == 0) allGoodsAdapter?.notifyDataSetChanged() else allGoodsAdapter?.notifyItemRangeInserted(start, goodsList.size)
        }
    }
    /**
     * 开始倒计时
     */
    private fun startCountDown(){
        // A 20000 ms timer with 1000 ms ticks shows the load error after 20 seconds unless
        // cancelCountDown runs first. Ticks do nothing. A page that starts again replaces the
        // earlier timer.
        countDownTimer?.cancel()
        countDownTimer = object :CountDownTimer(20000,1000){
            override fun onFinish() {showLoadError() }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        countDownTimer?.start()
    }

    /**
     * 取消倒计时
     */
    private fun cancelCountDown(){
        // Clearing the reference leaves no timer behind for onDestroy or a later startCountDown to
        // cancel.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Login prompt built by the first showCancelDialog and reused, so the activity passed on later
     * calls is ignored.
     */
    private var loginDialog: CommonDialog.Builder? = null
    private var permissionDialog: CommonDialog.Builder? = null

    private var isPageLoaded: Boolean = false

    private fun showCover() {
        // Covers the VR page while it loads. The cover image, named cover for a shop or after
        // shareContent for a goods, is fetched at screen size, a Lottie animation plays, and the
        // 20-second timeout starts.
        findViewById<FrameLayout>(R.id.loadBG).visibility = View.VISIBLE
        val contentStr = if (shareContent == shopUniqueId) "cover" else shareContent
        Glide.with(this)
                .asBitmap()
                .load(Constant.ConfigUrl.ossUrl + "/cover/" + shopUniqueId + "/" + contentStr + ".jpg?x-oss-process=image/resize,m_fill,h_" + ScreenUtil.getScreenHeight(this) + ",w_" + ScreenUtil.getScreenWidth(this) + ",g_center,limit_0/quality,q_30/format,jpg")
                .listener(object : com.bumptech.glide.request.RequestListener<Bitmap> {
                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: com.bumptech.glide.load.DataSource?, isFirstResource: Boolean): Boolean {
                        // The image fades in only when it did not come from the disk cache.
                        if (dataSource != com.bumptech.glide.load.DataSource.DATA_DISK_CACHE) {
                            findViewById<ImageView>(R.id.bgIV).startAnimation(AnimationUtils.loadAnimation(this@WebActivity, R.anim.alpha_show_img))
                        }
                        MyLogger.logDebugWithTag("Glidewith", "onResourceReady:" + dataSource + ",isFirstResource:" + isFirstResource)
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        MyLogger.logDebugWithTag("Glidewith", "onLoadFailed")
                        // A failed cover loads a default image into a separate view. Returning
                        // false lets Glide continue its normal handling.
                        Glide.with(this@WebActivity).load("http://image.shop-cdn.example/common/img/default-shop-cover.png").into(findViewById<ImageView>(R.id.bgDefaultIV))
                        return false
                    }
                })
                .into(findViewById<ImageView>(R.id.bgIV))
        MyLogger.logDebugWithTag("Glidewith", Constant.ConfigUrl.modelUrl + "/cover/" + shopUniqueId + "/" + contentStr + ".jpg?x-oss-process=image/resize,m_fill,h_" + ScreenUtil.getScreenHeight(this) + ",w_" + ScreenUtil.getScreenWidth(this) + ",g_center,limit_0/quality,q_30/format,jpg")
        findViewById<LottieAnimationView>(R.id.bgLoadIV).playAnimation()
        startCountDown()
        findViewById<View>(R.id.bgV2).startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_hide_black))
    }

    fun showLoading3() {
        // Ends the cover: the timeout is cancelled and the cover fades, then 500 ms later it hides
        // and the animation stops. The visit is counted after that.
        cancelCountDown()
        findViewById<FrameLayout>(R.id.loadBG).startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_show))
        findViewById<FrameLayout>(R.id.loadBG).postDelayed({
            findViewById<FrameLayout>(R.id.loadBG).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.bgLoadIV).cancelAnimation()
        }, 500)
        countDailyVisit()
    }

    private fun startLoginForResult() {
        // LOGIN_REQUEST_CODE identifies the login result.
        startActivityForResult(Intent(this, LoginActivity::class.java), LOGIN_REQUEST_CODE)
    }

    /**
     * Login prompt for actions that need an account. The caller sets loginAction first; the right
     * button starts the login, and onActivityResult then runs the pending action.
     */
    fun showCancelDialog(activity: Activity = this) {
        if (loginDialog == null) {
            loginDialog = CommonDialog.Builder(activity)
                .withTitle("请先登录")
                .withLeftButtonText("取消")
                .withRightButtonText("去登录")
                .withRightClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {
                        startLoginForResult()
                    }
                })
        }
        loginDialog?.show()
    }

    /**
     * Shows or hides the title bar after a take-look call. VR pages (opened with a shop id) keep
     * it hidden.
     */
    fun setTitleBarVisible(visible: Boolean) {
        common_bar.visibility = if (visible && TextUtils.isEmpty(shopUniqueId)) View.VISIBLE else View.GONE
    }

    fun showLoadError() {
        // Shows a toast, then finishes; startCountDown calls this when the cover has stayed for 20
        // seconds.
        ToastUtil.showToast("VR加载出错，请重新进入", this)
        finish()
    }

    fun showMessage(msg: String) {
        ToastUtil.showToast(msg, this)
    }

    private fun autoOpenGoodsSheet() {
        // On a VR page whose shareContent names a goods, opens that goods expanded. A non-numeric
        // value throws before showGoodsDetails runs, so if the sheet was never built the expand
        // does nothing.
        if (!TextUtils.isEmpty(shopUniqueId)) {
            if (shareContent != shopUniqueId) {
                BuryPointUtils.trackClick(this, "商品标签", "7367", shopUniqueId, shareContent, "auto")
                try {
                    showGoodsDetails(shareContent.toInt(), true)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                goodsBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED

            }
        }
    }

    private fun autoOpenConsoleSheet() {
        // On a VR page opened on the shop itself (shareContent equal to shopUniqueId), outside
        // console pages, opens the shop sheet with the head page and expands it. Only one of the
        // two auto-openers can act for a given shareContent.
        if (!TextUtils.isEmpty(shopUniqueId)) {
            if (!pageUrl.contains("console") && shareContent == shopUniqueId) {
                openShopSheet("auto", true)
                answerSheet?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    private fun registerLoginOutReceiver() {
        // Registered only on VR pages; unregisterLoginOutReceiver checks for null, so non-VR pages
        // skip it.
        if (!TextUtils.isEmpty(shopUniqueId)) {
            val localIntent = IntentFilter("account_login_out_msg")
            loginOutReceiver = LoginOutBroadcastReceiver()
            LocalBroadcastManager.getInstance(this).registerReceiver(loginOutReceiver!!, localIntent)
        }
    }


    private fun unregisterLoginOutReceiver() {
        if (loginOutReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginOutReceiver!!)
        }
    }


    /**
     * 当天3次流量授权 计数
     */
    private fun countDailyVisit() {
        // Counts visits for the phone-auth prompt, only for logged-in, unauthorized users on VR
        // pages. Two counters are kept against a date string: the number of visits to this shop
        // and a count of shop changes.
        if (!TextUtils.isEmpty(shopUniqueId) && !BaseManager.isPhoneAuthorization && BaseManager.hasToken()) {
            if (sharePreferenceUtil == null) {
                sharePreferenceUtil = SharePreferenceUtil(this, phoneAuthorizationTimeKey)
            }
            var shopCount: Int
            var distinctShopCount = 0
            val currentDate = DateUtils.formatDate(System.currentTimeMillis())
            val lastDate = sharePreferenceUtil!!.getString(dateKey, "")
            // On the same day this shop's count rises, and the change counter rises only when the
            // last shop differs: visiting A, B, A gives 3. A new day resets both to 1.
            if (currentDate == lastDate) {
                shopCount = sharePreferenceUtil!!.getInt(shopUniqueId, 0)
                shopCount++
                sharePreferenceUtil!!.putInt(shopUniqueId, shopCount)
                if (sharePreferenceUtil!!.getString(lastShopKey, "") != shopUniqueId) {
                    distinctShopCount = sharePreferenceUtil!!.getInt(distinctShopCountKey, 0)
                    distinctShopCount++
                    sharePreferenceUtil!!.putInt(distinctShopCountKey, distinctShopCount)
                    sharePreferenceUtil!!.putString(lastShopKey, shopUniqueId)
                }
            } else {
                sharePreferenceUtil!!.putString(dateKey, currentDate)
                shopCount = 1
                sharePreferenceUtil!!.putInt(shopUniqueId, shopCount)
                distinctShopCount = 1
                sharePreferenceUtil!!.putInt(distinctShopCountKey, distinctShopCount)
                sharePreferenceUtil!!.putString(lastShopKey, shopUniqueId)
            }

            // The prompt shows exactly at the third visit to a shop, or otherwise at the fifth
            // change. The change test can only match on a visit where the shop changed.
            if (shopCount == 3) {
                showPhoneAuthMsg(3)
            } else if (distinctShopCount == 5) {
                showPhoneAuthMsg(4)
            }
        }
    }

    /**
     * 是否已经访问过3次
     */

    private fun hasVisitedThreeTimes(): Boolean {
        // True when this shop's stored count is exactly 3.
        if (!TextUtils.isEmpty(shopUniqueId)) {
            if (sharePreferenceUtil == null) {
                sharePreferenceUtil = SharePreferenceUtil(this, phoneAuthorizationTimeKey)
            }
            if (sharePreferenceUtil!!.getInt(shopUniqueId, 0) == 3) {
                return true
            }
        }
        return false
    }

    /**
     * 是否已经访问过5家店铺
     */
    private fun hasReachedCountFive(): Boolean {
        // True when the stored change counter is exactly 5.
        if (sharePreferenceUtil == null) {
            sharePreferenceUtil = SharePreferenceUtil(this, phoneAuthorizationTimeKey)
        }
        return sharePreferenceUtil!!.getInt(distinctShopCountKey, 0) == 5
    }


    /**
     * @param count 提示类型，决定显示的文案
     */
    private fun showPhoneAuthMsg(count: Int) {
        // Shown only to users not yet phone-authorized. The type is kept for the confirm button.
        // Types 3 and 4 share a text, and any other value shows an empty message.
        if (!BaseManager.isPhoneAuthorization) {
            pendingRequestCode = count
            var phoneAuthMsg = ""
            when (count) {
                1 -> phoneAuthMsg = "对不起，导购繁忙中。\n稍后导购将电话联系您。"
                2 -> phoneAuthMsg = "店铺优惠活动，让我告诉您！"
                3 -> phoneAuthMsg = "选家具挑花眼?\n资深导购帮您推荐。"
                4 -> phoneAuthMsg = "选家具挑花眼?\n资深导购帮您推荐。"
                5 -> phoneAuthMsg = "了解更多优惠\n为您详细介绍，解锁更多惊喜优惠"
            }
            findViewById<TextView>(R.id.phoneAuthMsgTV).text = phoneAuthMsg
            findViewById<FrameLayout>(R.id.takeLookDialog).visibility = View.VISIBLE
        }
    }





    private fun dispatchAction(id: Int, params: String? = null) {
        // Runs an action by id, either directly or after login through onActivityResult. Ids with
        // no branch do nothing.
        when (id) {
            4 -> {
                //私信
                val intent = Intent(this, RongMessageActivity::class.java)
                // Action 4 opens chat about the goods chosen in the goods share, using the poster
                // data stored by showGoodsSharePoster.
                intent.putExtra("shopUniqueId", goodsInfoBean!!.tagInfo?.shopUniqueId)
                intent.putExtra("labelId", selectedGoodsPosition.toString() + "")
                intent.putExtra("imgPath", goodsInfoBean?.tagInfo?.tagImgUrl)
                startActivity(intent)
            }

            5 -> {
                BuryPointUtils.trackClick(this, "店铺页/店铺详情页/发送店铺", "7782", shopUniqueId, extraVideoList)

                // Action 5 builds the shop poster from the loaded shop detail.
                showSharePoster(shopDetail?.shopUniqueId ?: "", shopDetail?.shopName ?: "")
            }

            6 -> {
                val mbundle = Bundle()
                mbundle.putBoolean("isShowSendCard", true)
                mbundle.putString("shopUniqueId", shopDetail?.shopUniqueId)
                mbundle.putInt("type", 1)
                // Action 6 opens a chat to ask the shop for details, with type 1.
                IMManager.askShopDetail(this, shopDetail?.shopUniqueId ?: "", 1, mbundle, true)

                BuryPointUtils.trackClick(this, "店铺页/店铺详情弹窗/咨询详情", "9162", shopDetail?.shopUniqueId ?: "", shopDetail?.shopName)

            }

            7 -> {
                val intent2 = Intent(this, RongMessageActivity::class.java)
                // Action 7 opens chat for the shop last passed to showSharePoster, with its cover
                // image.
                intent2.putExtra("shopUniqueId", shopId)
                intent2.putExtra(
                    "imgPath",
                    BusinessConstant.ConfigUrl.BASE_NEW_IMG_URL + "/cover/" + shopId + "/cover.jpg"
                )
                startActivity(intent2)
            }

            8 -> {
                // Actions 8 and 9 toggle shop collection through results 10002 and 10003 and set
                // isAutoPlay for onRestart's reopen. Tracking fires only when the shop is being
                // added.
                isAutoPlay = true
                requestShopData(shopDetail?.shopUniqueId ?: "", REQUEST_CODE_2)
                if (!collected) {
                    BuryPointUtils.trackClick(
                        this,
                        "店铺页/店铺详情页/收藏",
                        "7370",
                        shopUniqueId,
                        extraVideoList
                    )
                }
            }

            9 -> {
                isAutoPlay = true
                requestShopData(shopDetail?.shopUniqueId ?: "", REQUEST_CODE_3)
                if (!collected) {
                    BuryPointUtils.trackClick(
                        this,
                        "店铺页/店铺详情页/收藏",
                        "7370",
                        shopUniqueId,
                        extraVideoList
                    )
                }
            }

            10 -> {
                val intentTakeLook = Intent(this, RongMessageActivity::class.java)
                intentTakeLook.putExtra("shopUniqueId", shopUniqueId)
                intentTakeLook.putExtra("invite", "takeLook")
                startActivity(intentTakeLook)
            }

            11 -> {
                // Action 11 resumes the bridge. Action 12 opens payment from the JSON in params,
                // which must hold labelId and shopUniqueId.
                mJsInterface.resumeBridge()
            }

            12 -> {
                //去支付
                val jsonPay = JsonParser().parse(params).asJsonObject
                val intentPay = Intent(
                    this,
                    PayOrderActivity::class.java
                )
                intentPay.putExtra("labelId", jsonPay.get("labelId").asString)
                intentPay.putExtra("shopUniqueId", jsonPay.get("shopUniqueId").asString)
                startActivity(intentPay)
                hostTag = ""
            }

            0 -> {
                val bundle = Bundle()
                // Throws if vrGoodsDetailsBean is not yet assigned or its shop has no
                // shopUniqueId. A null tagId becomes the text "null" in labelId.
                bundle.putString("shopUniqueId", vrGoodsDetailsBean.shopInfo?.shopUniqueId!!)
                bundle.putString("labelId", vrGoodsDetailsBean.goodsInfo?.tagId.toString() + "")
                bundle.putInt("type", 2)
                bundle.putBoolean("isShowSendCard", true)
                IMManager.askShopDetail(
                    this, vrGoodsDetailsBean.shopInfo?.shopUniqueId!!, 2, bundle,
                    true
                )

                BuryPointUtils.trackClick(
                    this,
                    "店铺页/商品详情页/咨询折扣",
                    "9160",
                    vrGoodsDetailsBean.goodsInfo?.tagId.toString() + "",
                    goodsName2, shopUniqueId
                )
            }

            1 -> {
                // Action 1 toggles goods collection: a collected goods sends 4005, otherwise 4006
                // is sent.
                if (collected2) {
                    presenter.confirmCode(
                        4005,
                        goodsId2 ?: 0
                    )
                } else {
                    presenter.updateCode(
                        4006,
                        goodsId2 ?: 0
                    )
                }
            }

            2 -> {
                val intent2 = Intent(this, PayOrderActivity::class.java)
                // Action 2 opens payment for the open goods, with goodsId2 as labelId and goodsId
                // from the detail.
                intent2.putExtra("labelId", goodsId2.toString() + "")
                intent2.putExtra("shopUniqueId", shopUniqueId)
                intent2.putExtra("goodsId", goodsId.toString() + "")
                startActivity(intent2)
            }

            3 -> {
                // Action 3 asks for details when the button reads consult details, and shares
                // otherwise, following the text set in renderGoodsDetails.
                if (findViewById<TextView>(R.id.vrGoodsSeekTV).text == "咨询详情") {

                    val mbundle = Bundle()
                    mbundle.putString("shopUniqueId", vrGoodsDetailsBean.shopInfo?.shopUniqueId!!)
                    mbundle.putString("labelId", vrGoodsDetailsBean.goodsInfo?.tagId.toString() + "")
                    mbundle.putInt("type", 1)
                    mbundle.putBoolean("isShowSendCard", true)

                    IMManager.askShopDetail(
                        this, vrGoodsDetailsBean.shopInfo?.shopUniqueId!!, 1, mbundle,
                        true
                    )

                    BuryPointUtils.trackClick(
                        this,
                        "店铺页/商品详情页/咨询详情",
                        "9161",
                        vrGoodsDetailsBean.goodsInfo?.tagId.toString() + "",
                        goodsName2, shopUniqueId
                    )

                } else {
                    //分享
                    showGoodsSharePoster(vrGoodsDetailsBean.goodsInfo?.tagId ?: 0)
                }
            }
        }
    }


    //设置分享回调并弹出分享弹窗
    fun showShareDialog(shopUniqueId: String?, shopName: String?, desc: String?, cover: String?) {
        // Does nothing when takeLookPosterDialog is null. The listener is attached before show, so
        // every share callback uses this call's arguments.
        takeLookPosterDialog?.shareListener = object :PosterShareDialog.OnShareListener{
            override fun onShareMake() {
            }
            override fun onShareWeiXin() {
                //吊起微信小程序
                val webUrl = SkipToVrWebUtil.getVrUrl(shopUniqueId ?: "","","")
                // Mini-program path with sid and tid for a known user and nowTakelook=1. Shop S1
                // and user 42 give
                // /pages/vr_view/main?shopUniqueId=S1&sid=42&tid=42&nowTakelook=1.
                val userId = if (BaseManager.userUId == -1) "" else "&sid=${BaseManager.userUId}&tid=${BaseManager.userUId}"
                val path: String = "/pages/vr_view/main?shopUniqueId=${shopUniqueId}$userId&nowTakelook=1"
                val wxUtils = WXUtils(this@WebActivity)
                wxUtils.shareMiniProgramByUrl(this@WebActivity, webUrl, cover ?: "",
                    "3D实景展示，手机逛遍家居卖场！", desc, path)
                SharePoint.shareP(shopUniqueId,null,true)
            }



            override fun onShareIM() {
                if (BaseManager.hasToken()) {
                    // The chat invitation needs a token; without one, loginAction 10 runs after
                    // login.
                    dispatchAction(10,null)
                } else {
                    loginAction = 10
                    showCancelDialog()
                }
            }


        }
        takeLookPosterDialog?.show()

    }

    private fun requestGoodsOrShopDetail(id: Int,shopId:String?) {
        // Asks for questions (10004) by goods id, or by shop id when id is 0; showResult 10004
        // fills the lists. A goods id of 0 therefore takes the shop route.
        if(id != 0){
            val json = JsonObject()
            json.addProperty("goodsId", id)
            presenter.sendJson(REQUEST_CODE_4, json)
        }else{
            val json = JsonObject()
            json.addProperty("shopUniqueId", shopId)
            presenter.sendJson(REQUEST_CODE_4, json)
        }

    }


    override fun getLayoutId(): Int = R.layout.activity_web
}
