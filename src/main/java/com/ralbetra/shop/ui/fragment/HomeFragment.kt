/*
 * Runs the shop home screen: a top bar with city, search and scan entries, a header holding
 * banners, category tabs and module tiles, a two-column goods list with paging and
 * pull-to-refresh, and a floating coupon entry. checkCityChange starts the first load through
 * requestHomeData, which asks the presenter for home data; showData then styles the page, and
 * applyCommonStyle may request the first goods page, whose result is appended or swapped in. The
 * fields currentPage, refreshing and hideLoadingFlag are set when a request starts and read when
 * its result arrives. They decide whether goods replace the list or extend it, and whether loading
 * ends through hideLoading or stopRefresh. Every tappable banner, tab page and tile is routed
 * through handleLandingPage.
 */
package com.ralbetra.shop.ui.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.foundation.AppRouter
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.StatusBarUtil2
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.wedget.FixEventRefreshLayout
import com.ralbetra.park.publicview.utils.DateUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.publicview.utils.NetWorkUtils
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.ActivityBean
import com.ralbetra.shop.data.bean.Banner
import com.ralbetra.shop.data.bean.Category
import com.ralbetra.park.business.data.bean.CityVO
import com.ralbetra.shop.data.bean.CommonVo
import com.ralbetra.shop.data.bean.ContentItemVO
import com.ralbetra.shop.data.bean.HomeBean
import com.ralbetra.shop.data.bean.HomeNextBean
import com.ralbetra.shop.data.bean.ModulVoListBean
import com.ralbetra.shop.data.bean.NewHomeBean
import com.ralbetra.shop.data.bean.SearchBean
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter
import com.ralbetra.shop.ui.adapter.RollViewAdapter
import com.ralbetra.shop.ui.classify.BrandActivity
import com.ralbetra.shop.ui.classify.MallActivity
import com.ralbetra.shop.ui.classify.NewListClassifyActivity
import com.ralbetra.shop.ui.home.ChooseCityActivity
import com.ralbetra.shop.ui.home.ClassifyActivity
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.ui.home.MainContract
import com.ralbetra.shop.ui.home.MainPresenter
import com.ralbetra.shop.ui.login.LoginActivity
import com.ralbetra.shop.ui.search.SearchActivity
import com.ralbetra.shop.ui.user.TraceActivity
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.LoopTransformer
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.ralbetra.shop.util.TextHandleUtils
import com.ralbetra.shop.util.ViewPageHelper
import com.ralbetra.shop.view.FixEventViewPager
import com.ralbetra.shop.view.StaggeredDividerItemDecoration
import com.ralbetra.shop.view.textbanner.SimpleTextBannerAdapter
import com.ralbetra.shop.view.textbanner.TextBanner
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.jude.rollviewpager.RollPagerView
import com.jude.rollviewpager.hintview.ColorPointHintView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xys.libzxing.zxing.activity.CaptureActivity
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import java.net.URLEncoder
import kotlin.math.roundToInt

/**
 * Results from MainPresenter come back through showData and showMessage, keyed by the request
 * codes in the companion object, so each new request kind needs a branch in both.
 */
class HomeFragment : BaseMvpFragment<MainPresenter>(), MainContract.IMainView {

    /**
     * Assigned in initView; because it is lateinit, any lifecycle callback that touches it before
     * initView runs throws.
     */
    lateinit var rootView: View
    lateinit var tabLayout: TabLayout
    lateinit var viewPageHelper: ViewPageHelper
    /**
     * Start of the current visible span; both stay-time reports subtract it from the current time.
     */
    private var lastVisibleTime: Long = 0
    /**
     * Lets setUserVisibleHint skip tracking and reloading when it is called before initView has
     * built the views.
     */
    private var viewInitialized = false
    /**
     * Read by onPause so a stay time is reported only while this page is the one on screen.
     */
    private var visibleToUser = false
    /**
     * Set in initTabsAndPager, which initView runs before any data request, so every later size
     * calculation sees the real width instead of 0.
     */
    var screenWidth: Int = 0

    override fun registerPresenter(): Class<MainPresenter> = MainPresenter::class.java

    override fun getLayoutId(): Int = R.layout.fragment_home

    /**
     * Implemented by the host; switchTab receives one of the TAB_* constants, and openCategory is
     * used only by the CategoryId landing page with TAB_CATEGORY_ITEM.
     */
    interface OnChangeTabListener {
        fun switchTab(tab: Int)
        fun openCategory(tab: Int, categoryType: Int, id: Int)
    }

    /**
     * When it is null, the landing pages that switch tabs do nothing.
     */
    var tabChangeListener: OnChangeTabListener? = null

    /**
     * Its data list is edited in place by appendGoods, clearGoods and applyCommonStyle, followed
     * by the matching notify call.
     */
    private var goodsAdapter: AllGoodsAdapter? = null
    /**
     * Inflated once in initHeaderBanner and added to the goods list as its header, so banners,
     * tabs and module rows scroll with the goods.
     */
    private var headView: View? = null
    /**
     * Built over bannerImages; setupHeaderBanner refills that same list in place and then calls
     * notifyDataSetChanged on this adapter instead of creating a new one.
     */
    private var bannerAdapter: RollViewAdapter? = null
    /**
     * Set by the 100009 and 1000910 results; initScrollListener only slides the coupon entry while
     * it is true.
     */
    private var activityEnable = false
    /**
     * Stored only when the coupon activity is inside its time window; while it is empty or null,
     * tapping the entry only sends tracking events.
     */
    private var gotoLink: String? = null
    /**
     * Filled in the same order as banners, so the index the banner click listener receives points
     * at the matching Banner.
     */
    private val bannerImages = ArrayList<String>()
    private val imageUrls = ArrayList<String>()

    /**
     * True means the next goods result replaces the list, false means it is appended;
     * requestHomeData sets it to true and loadMore sets it to false.
     */
    private var refreshing = true
    /**
     * Decides how loading ends: true calls hideLoading for the status overlay, false calls
     * stopRefresh for the pull-to-refresh header.
     */
    private var hideLoadingFlag = true
    /**
     * One-based goods page; requestHomeData resets it to 1, loadMore increments it before
     * requesting, and the goods result compares it with the page total.
     */
    private var currentPage = 1
    private val banners = ArrayList<Banner>()
    private val contentItems = ArrayList<ContentItemVO>()
    /**
     * applyCommonStyle sets this before setupHeaderBanner builds the tabs, so newly built tabs
     * pick up the colour scheme of the same response.
     */
    private var tabTextColor = Color.WHITE

    /**
     * The calls run in a required order: initHeaderBanner creates headView, and initTabsAndPager
     * and initGoodsList both use it. checkCityChange comes after the list is ready because it
     * fires the first data request, whose results write into these views.
     */
    override fun initView(view: View) {
        super.initView(view)
        viewInitialized = true
        rootView = view
        initTopBar()
        initHeaderBanner()
        initTabsAndPager()
        initGoodsList()
        checkCityChange()
        initScrollListener()
        // Search words are requested here and again after every home data result, so the hint can
        // fall back to commonVo.searchWord once that is known.
        presenter.expandItem(REQUEST_SEARCH_WORDS)

        // The first page-view event is sent here; later ones are sent by setUserVisibleHint each
        // time the page becomes visible.
        BuryPointUtils.trackPvUv(activity!!, "首页P点", "8804", "", "", BaseManager.userCity)
        val params3 = HashMap<String, String>()
        params3["userCity"] = BaseManager.userCity ?: ""
        UMengEventUtils.sendEvent(activity!!, "um0032", params3)

        // 优惠券悬浮入口
        view.findViewById<FrameLayout>(R.id.goCouponFL).setOnClickListener {
            // Opens the link only when one was stored by the coupon activity result; the two
            // tracking events below are sent either way.
            if (!TextUtils.isEmpty(gotoLink)) {
                SkipToVrWebUtil.openVrUrl(activity as Context, gotoLink ?: "", "")
            }
            BuryPointUtils.trackClick(hostActivity!!, "首页浮层点击", "9167", "", "", "", "")
            UMengEventUtils.sendEvent(hostActivity!!, "um0029")
        }

        // Asks for the coupon activity; the answer arrives in the 1000910 branch of showData.
        presenter.selectItem(1000910)
    }

    override fun onResume() {
        super.onResume()
        // Restarts the stay-time clock so that time spent in the background is not counted.
        lastVisibleTime = System.currentTimeMillis()
        // Calls b() on the header banner, paired with the a() call in onPause; headView is
        // null-checked because it is created only in initView.
        headView?.let { it.findViewById<RollPagerView>(R.id.newHomeBanner)?.b() }
    }

    /**
     * Called by the pager, possibly before the view exists. On becoming visible it sends the
     * page-view events and reloads without the overlay flag, so the reload ends through
     * stopRefresh. On becoming hidden it reports how long the page was shown.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        visibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            lastVisibleTime = System.currentTimeMillis()
            if (viewInitialized) {
                BuryPointUtils.trackPvUv(activity!!, "首页P点", "8804", "", "", BaseManager.userCity)
                val params3 = HashMap<String, String>()
                params3["userCity"] = BaseManager.userCity ?: ""
                UMengEventUtils.sendEvent(activity!!, "um0032", params3)
                // showLoading is false, so hideLoadingFlag becomes false and the reload finishes
                // through stopRefresh instead of hideLoading.
                requestHomeData(false, BaseManager.userCityCode)
            }
        } else if (activity != null) {
            // The duration is sent as text; for example, shown at 10000 ms and hidden at 25000 ms
            // gives "15000".
            val stayTime = System.currentTimeMillis() - lastVisibleTime
            BuryPointUtils.trackStayTime(activity!!, "首页Z点", "8805", stayTime.toString())
            val params4 = HashMap<String, String>()
            params4["stayTime"] = stayTime.toString()
            activity?.let { it1 -> UMengEventUtils.sendEvent(it1, "um0033", params4) }
        }
    }

    override fun onPause() {
        super.onPause()
        // Skipped while another tab is shown, because setUserVisibleHint(false) has already
        // reported that span.
        if (visibleToUser) {
            val stayTime = System.currentTimeMillis() - lastVisibleTime
            BuryPointUtils.trackStayTime(activity!!, "首页Z点", "8805", stayTime.toString())
            val params4 = HashMap<String, String>()
            params4["stayTime"] = stayTime.toString()
            activity?.let { it1 -> UMengEventUtils.sendEvent(it1, "um0033", params4) }
        }
        headView?.let { it.findViewById<RollPagerView>(R.id.newHomeBanner)?.a() }
    }

    /**
     * A null result Intent ends here, so a picker or scanner closed without returning data changes
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        when (requestCode) {
            REQUEST_CHOOSE_CITY -> {
                // The city picker reports success in the "result" flag and the chosen city in
                // "data"; the city is saved as JSON and as separate name and code fields, then the
                // page reloads with the overlay.
                if (data.getBooleanExtra("result", false)) {
                    val cityVo = data.getParcelableExtra<CityVO>("data")
                    if (cityVo != null) {
                        BaseManager.userSelectCityBean = GsonUtils.toJson(cityVo)
                        rootView.findViewById<TextView>(R.id.home_tv_location).text = cityVo.cityName
                        BaseManager.userCity = cityVo.cityName
                        BaseManager.userCityCode = cityVo.id.toString()
                        requestHomeData(true, cityVo.id.toString())
                    }
                }
            }

            REQUEST_SCAN -> {
                val result = data.getStringExtra("result")
                MyLogger.logErrorWithTag("qrcode", result.toString())
                // Only results that start with "http" open in the in-app web page; a result
                // starting with https also passes because the check is a prefix test, and any
                // other scanned text is only logged.
                if (!TextUtils.isEmpty(result) && result!!.startsWith("http")) {
                    val bundle = Bundle()
                    bundle.putBoolean("need_titleBar", true)
                    bundle.putString("URL", result)
                    bundle.putString("titleName", "")
                    AppRouter.openWeb(bundle, activity)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the Lottie coupon animation, which playAnimation in showData may have left
        // running.
        rootView.findViewById<LottieAnimationView>(R.id.home_activity_iv).cancelAnimation()
    }

    /**
     * Connects the three top-bar entries; picking a city returns through onActivityResult with
     * REQUEST_CHOOSE_CITY.
     */
    private fun initTopBar() {
        rootView.findViewById<TextView>(R.id.home_tv_location).text = BaseManager.userCity
        rootView.findViewById<TextView>(R.id.home_tv_location).setOnClickListener {
            BuryPointUtils.trackClick(activity!!, "APP首页/切换城市", "8806")
            UMengEventUtils.sendEvent(activity!!, "um0034")
            startActivityForResult(Intent(activity, ChooseCityActivity::class.java), REQUEST_CHOOSE_CITY)
        }
        rootView.findViewById<TextView>(R.id.home_search).setOnClickListener {
            BuryPointUtils.trackClick(activity!!, "APP首页/点击搜索框", "9048")
            UMengEventUtils.sendEvent(activity!!, "um0035")
            SearchActivity.start(1, activity!!)
        }
        rootView.findViewById<ImageView>(R.id.home_ic_sao).setOnClickListener { openScanner() }
    }

    private fun initHeaderBanner() {
        // Inflated without a parent, so the view has no layout params of its own; the line below
        // sets them explicitly before it becomes a list header.
        headView = LayoutInflater.from(activity).inflate(R.layout.layout_home_new_banner, null)
        headView!!.tag = true
        headView!!.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        bannerAdapter = RollViewAdapter(headView!!.findViewById<RollPagerView>(R.id.newHomeBanner), bannerImages)
        headView!!.findViewById<RollPagerView>(R.id.newHomeBanner).setAdapter(bannerAdapter)
        // Banners advance every 3000 ms, with a 500 ms slide between them.
        headView!!.findViewById<RollPagerView>(R.id.newHomeBanner).setPlayDelay(3000)
        headView!!.findViewById<RollPagerView>(R.id.newHomeBanner).setAnimationDurtion(500)
        headView!!.findViewById<RollPagerView>(R.id.newHomeBanner).setHintView(
            ColorPointHintView(context, Color.parseColor("#FF5F47"), Color.parseColor("#DBDBDB"))
        )

        // The click index is used on banners directly, which depends on setupHeaderBanner filling
        // banners and bannerImages together.
        headView!!.findViewById<RollPagerView>(R.id.newHomeBanner).setOnItemClickListener {
            val homeNextBean = HomeNextBean(banners[it].bannerDesc, banners[it].landingPageParam, banners[it].landingPageType, banners[it].landingPageUrl)
            handleLandingPage(homeNextBean)
        }
    }

    /**
     * Sizes the category pager from the screen width, using the same fixed ratio as the page
     * images in CustomPagerAdapter. For example, a 1080 px screen at density 3 has a 180 px
     * margin, so the height is (1080 − 180) × 1.2295… ≈ 1106.6, truncated to 1106 px.
     */
    private fun initTabsAndPager() {
        tabLayout = headView!!.findViewById(R.id.main_tab)
        screenWidth = ScreenUtil.getScreenWidth(activity!!)
        val ratio = 1.2295081967213115
        val margin = ScreenUtil.dp2px(activity!!, 60.0f)
        val height = (screenWidth - margin) * ratio
        val bannerContainerParams = headView!!.findViewById<FixEventViewPager>(R.id.main_banner).layoutParams
        bannerContainerParams.height = height.toInt()
        headView!!.findViewById<FixEventViewPager>(R.id.main_banner).layoutParams = bannerContainerParams
        viewPageHelper = ViewPageHelper(headView!!.findViewById<FixEventViewPager>(R.id.main_banner))
    }

    /**
     * Sets up the goods list, its load-more footer, the pull-to-refresh header and the retry
     * action of the status layout. All three reload paths go through the presenter and report back
     * in showData.
     */
    private fun initGoodsList() {
        val ctx = activity!!
        goodsAdapter = AllGoodsAdapter(ctx, ArrayList<ShopGoodsDetailBean>(), false)
        goodsAdapter?.setOnItemClick(object : AllGoodsAdapter.OnItemClick {
            override fun onItemClick(click_type: Int, uniqueId: String, labelId: Long, shopName: String, goodsName: String, type: Int) {
                var code = shopName
                // Type 0 items pass their labelId and use shop name plus goods name as the
                // tracking code; any other type opens without a label and uses the shop name
                // alone.
                if (type == 0) {
                    code = shopName + goodsName
                    com.ralbetra.park.business.utils.SkipToVrWebUtil.toVrWebPage(activity as Context, uniqueId, "" + labelId, "", BaseManager.hasToken(), shopName)
                } else {
                    com.ralbetra.park.business.utils.SkipToVrWebUtil.toVrWebPage(activity as Context, uniqueId, "", "", BaseManager.hasToken(), shopName)
                }
                BuryPointUtils.trackClick(activity!!, "APP列表/商品点击", "8827", "", "recommend", code, "")
                val params1 = HashMap<String, String>()
                params1["type"] = "recommend"
                params1["action"] = code
                UMengEventUtils.sendEvent(activity!!, "um0038", params1)
            }
        })

        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // GAP_HANDLING_NONE stops the staggered layout from moving items between columns after
        // they have been placed.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView).layoutManager = layoutManager
        rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView).adapter = goodsAdapter
        // With no item animator, the full refreshes and range inserts in appendGoods redraw at
        // once, without fade or move animations.
        rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView).itemAnimator = null
        rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView).addItemDecoration(StaggeredDividerItemDecoration(activity!!))
        rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView).addHeaderView(headView)
        rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView).setNoLoadMoreHideView(false)
        rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView).setNoLoadMoreHideViewFrist(true)

        (rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView)?.getmLoadMoreView()?.footerView as RelativeLayout)?.getChildAt(0)?.setBackgroundColor(context?.resources!!.getColor(R.color.color_F5F5F5))

        rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView).setOnLoadMoreListener(object : OnLoadMoreListener {
            // Moves to the next page and marks the request as an append that ends through
            // stopRefresh; the page total in the goods result decides whether this footer keeps
            // firing.
            override fun loadMore() {
                currentPage++
                refreshing = false
                hideLoadingFlag = false
                presenter.setFlagWithCount(REQUEST_HOME_GOODS, hideLoadingFlag, currentPage)
            }
        })

        rootView.findViewById<FixEventRefreshLayout>(R.id.newFixEventRefreshLayout).setWhiteStyle()
        rootView.findViewById<FixEventRefreshLayout>(R.id.newFixEventRefreshLayout).setTitleTextColor(Color.WHITE)
        rootView.findViewById<FixEventRefreshLayout>(R.id.newFixEventRefreshLayout).isEnabled = true
        rootView.findViewById<FixEventRefreshLayout>(R.id.newFixEventRefreshLayout).setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Pull-to-refresh reloads everything from page 1, and the refresh header is closed
                // by stopRefresh when the goods or the style result arrives.
                requestHomeData(false, BaseManager.userCityCode)
            }
        })

        rootView.findViewById<MultipleStatusLayout>(R.id.newMultipleStatusLayout).setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                // Retrying from the error view reloads with the overlay flag, so loading ends
                // through hideLoading.
                requestHomeData(true, BaseManager.userCityCode)
            }
        })
    }

    /**
     * Chooses the city for the first load. If a location is known and the current city equals the
     * hard-coded name, it switches to the located city silently. If the located code differs from
     * the current one, a dialog asks first and data is requested only after a button is pressed.
     * Otherwise it keeps the current city and fills an empty city code from the location.
     */
    private fun checkCityChange() {
        if (BaseManager.hasUserLocation && BaseManager.userCity.equals("上海市")) {
            BaseManager.userCity = BaseManager.userLocationCity
            rootView.findViewById<TextView>(R.id.home_tv_location).text = BaseManager.userCity
            BaseManager.userCityCode = BaseManager.userLocationCityCode
            requestHomeData(true, BaseManager.userCityCode)
        } else if (BaseManager.hasUserLocation && BaseManager.userLocationCityCode != BaseManager.userCityCode) {
            CommonDialog.Builder(activity!!)
                .withTitle("是否切换城市到" + BaseManager.userLocationCity)
                .withRightButtonText("确定")
                .withRightClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {
                        rootView.findViewById<TextView>(R.id.home_tv_location).text = BaseManager.userLocationCity
                        // Confirming copies the located name, code and saved bean into the current
                        // selection before the reload reads userCityCode.
                        restoreCityPreferences()
                        requestHomeData(true, BaseManager.userCityCode)
                    }
                })
                .withLeftButtonText("取消")
                .withLeftClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {
                        rootView.findViewById<TextView>(R.id.home_tv_location).text = BaseManager.userCity
                        // Cancelling keeps the stored city but still loads data, so both buttons
                        // lead to a first load.
                        requestHomeData(true, BaseManager.userCityCode)
                    }
                })
                .show()
        } else {
            rootView.findViewById<TextView>(R.id.home_tv_location).text = BaseManager.userCity
            if (TextUtils.isEmpty(BaseManager.userCityCode)) {
                BaseManager.userCityCode = BaseManager.userLocationCityCode
            }
            requestHomeData(true, BaseManager.userCityCode)
        }
    }

    /**
     * The loading view is shown even when offline and is then replaced by the network error view.
     * When online, resetting currentPage and refreshing makes the goods page that follows replace
     * the list instead of extending it. A null city id is sent as an empty string.
     */
    private fun requestHomeData(showLoading: Boolean, cityId: String?) {
        showLoadingState()
        if (NetWorkUtils.isNetworkAvailable()) {
            currentPage = 1
            refreshing = true
            hideLoadingFlag = showLoading
            presenter.updateByKey(REQUEST_HOME_DATA, cityId ?: "")
        } else {
            showNetworkError()
        }
    }

    /**
     * The disposable returned by subscribe is discarded, which is what the CheckResult suppression
     * covers.
     */
    @SuppressLint("CheckResult")
    private fun openScanner() {
        // requestEach emits one result per requested permission. Granted opens the scanner, which
        // answers through onActivityResult. A denial that can still be asked again shows the first
        // toast, and a permanent denial shows the settings hint.
        RxPermissions(activity!!).requestEach("android.permission.CAMERA").subscribe { permission ->
            if (permission.granted) {
                startActivityForResult(Intent(activity!!, CaptureActivity::class.java), REQUEST_SCAN)
            } else if (permission.shouldShowRequestPermissionRationale) {
                ToastUtil.showToast("权限被拒绝，无法启用存储功能", activity!!)
            } else {
                ToastUtil.showToast("请在设置-应用-权限管理中开启权限", activity!!)
            }
        }
    }

    /**
     * Flattens the banners of every category into one pager list and builds one tab per category.
     * For categories A with 3 banners and B with 2, allBanners holds indices 0–4 labelled "A1/3"
     * to "B2/2". lastItems becomes [2, 4], and the start indices are 0 for A and 3 for B.
     */
    private fun setupCategoryTabs(headerView: View, categories: List<Category>) {
        val allBanners = ArrayList<Banner>()
        val lastItems = ArrayList<Int>()
        // With no categories, the pager and tabs are hidden, but the tab clearing below still runs
        // and an empty adapter is installed.
        if (categories.isEmpty()) {
            headerView.findViewById<FixEventViewPager>(R.id.main_banner).visibility = View.GONE
            tabLayout.visibility = View.GONE
        } else {
            headerView.findViewById<FixEventViewPager>(R.id.main_banner).visibility = View.VISIBLE
            tabLayout.visibility = View.VISIBLE
            BuryPointUtils.trackClick(activity!!, "APP首页/选择分类", "8810", categories[0].id.toString(), "", categories[0].categoryName)
        }
        // Removing the old tabs and their listeners first keeps listeners from an earlier load
        // from firing on the new tabs.
        tabLayout.removeAllTabs()
        tabLayout.clearOnTabSelectedListeners()

        for (category in categories) {
            var itemIndex = 0
            for (banner in category.banner) {
                banner.bannerNum = category.categoryName + (++itemIndex) + "/" + category.banner.size
                allBanners.add(banner)
            }
            // Records the index of this category's last banner; setupBannerPager uses these
            // indices to move the tab indicator.
            lastItems.add(allBanners.size - 1)

            val tab = tabLayout.newTab()
            tab.text = category.categoryName
            tab.setCustomView(R.layout.custom_tab_layout_text)
            val startIndex = allBanners.size - category.banner.size
            tab.customView?.findViewById<TextView>(android.R.id.text1)?.let { tv ->
                tv.setTextColor(tabTextColor)
                // Every tab whose banners start at index 0 gets bold text, which covers the first
                // category and any category that follows only empty ones.
                if (startIndex == 0) {
                    tv.typeface = Typeface.DEFAULT_BOLD
                } else {
                    tv.typeface = Typeface.DEFAULT
                }
            }
            // TabLayout selects the first tab when it is added to an empty layout, and the
            // listener is attached afterwards. Building the tabs therefore does not jump the
            // pager; later taps move it to the category's first banner.
            tabLayout.addTabWithListener(tab) {
                headerView.findViewById<FixEventViewPager>(R.id.main_banner).currentItem = startIndex
                BuryPointUtils.trackClick(activity!!, "APP首页/选择分类", "8810", category.id.toString(), "", category.categoryName)
            }
        }
        val result = Pair(allBanners, lastItems)
        setupBannerPager(headerView, result.first, result.second)
    }

    /**
     * Each tab gets its own listener that compares identity, so with N tabs every selection calls
     * N listeners and only the one for the chosen tab runs. Reselection is ignored, so tapping the
     * current tab does not jump back.
     */
    private fun TabLayout.addTabWithListener(tab: TabLayout.Tab, listener: () -> Unit) {
        addTab(tab)
        addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(p0: TabLayout.Tab?) {
                if (p0 == tab) {
                    listener()
                }
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }
        })
    }

    /**
     * count holds the last banner index of each category. While the pager scrolls from such a
     * page, the tab indicator follows with the same offset. With [2, 4], scrolling halfway from
     * position 2 calls setScrollPosition(0, 0.5, true), which places the indicator between tabs 0
     * and 1.
     */
    private fun setupBannerPager(view: View, banners: List<Banner>, count: List<Int>) {
        // Keeps three pages on each side of the current one attached, so nearby banner images are
        // not reloaded while swiping.
        view.findViewById<FixEventViewPager>(R.id.main_banner).offscreenPageLimit = 3
        view.findViewById<FixEventViewPager>(R.id.main_banner).setPageTransformer(false, LoopTransformer())
        view.findViewById<FixEventViewPager>(R.id.main_banner).adapter = CustomPagerAdapter(banners)
        // setOnPageChangeListener replaces the single listener set by the previous load instead of
        // adding another one.
        view.findViewById<FixEventViewPager>(R.id.main_banner).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (count.contains(position)) {
                    tabLayout.setScrollPosition(count.indexOf(position), positionOffset, true)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
    }

    /**
     * Routes a tap by landingPageType. Type 1 opens a web, shop or goods page from JSON in
     * landingPageParam, and type 2 jumps to screens or tabs named by landingPageUrl. Any
     * exception, such as malformed JSON, a missing key or a non-numeric console value, is caught
     * and logged, and no navigation happens.
     */
    fun handleLandingPage(page: HomeNextBean) {
        try {
            if (page.landingPageType == 1) {
                if (page.landingPageUrl == "H5Page") {
                    val jsonObject = JsonParser().parse(page.landingPageParam)
                    val url = jsonObject.asJsonObject["url"].asString
                    val vrNewPath = BusinessConstant.ConfigUrl.BASE_URL + "/c/#/vrsights/"
                    val vrNewShopPath = BusinessConstant.ConfigUrl.BASE_URL + "/c/#/store/"
                    if (!TextUtils.isEmpty(url)) {
                        // The text after the path prefix must begin with a 36-character id. For
                        // example, "<36-char id>?labelId=7&console=1" opens that id with label "7"
                        // and console 1. An id of any other length falls through to the store
                        // check and then to skipToPage.
                        if (url.contains(vrNewPath)) {
                            val uusid = url.replace(vrNewPath, "")
                            if (uusid.contains("?")) {
                                val result = uusid.split("?")
                                if (result[0].length == 36) {
                                    val uusidData = result[0]
                                    if (result[1].contains("labelId=")) {
                                        val labelId = TextHandleUtils.parseQueryParams(url)
                                        if (labelId != null) {
                                            val labelidData = labelId["labelId"]
                                            val console = labelId["console"]
                                            // An empty or missing console becomes 0; non-numeric
                                            // text makes toInt throw, which the outer catch
                                            // handles.
                                            val consoleValue = if (TextUtils.isEmpty(console)) 0 else console?.toInt()
                                            SkipToVrWebUtil.toVrWebPage(activity as Context, uusidData, labelidData ?: "", "", BaseManager.hasToken(), "", consoleValue ?: 0)
                                        }
                                    } else if (result[1].contains("console=")) {
                                        val labelId = TextHandleUtils.parseQueryParams(url)
                                        if (labelId != null) {
                                            val console = labelId["console"]
                                            val consoleValue = if (TextUtils.isEmpty(console)) 0 else console?.toInt()
                                            SkipToVrWebUtil.toVrWebPage(activity as Context, uusidData, "", "", BaseManager.hasToken(), "", consoleValue ?: 0)
                                        }
                                    } else {
                                        SkipToVrWebUtil.toVrWebPage(activity as Context, uusidData, "", "", BaseManager.hasToken(), "")
                                    }
                                    // Returning here stops the store check and the generic
                                    // skipToPage below from opening a second page.
                                    return
                                }
                            } else if (uusid.length == 36) {
                                com.ralbetra.park.business.utils.SkipToVrWebUtil.toVrWebPage(activity as Context, uusid, "", "", BaseManager.hasToken(), "")
                                return
                            }
                        }
                        // Same parsing as the branch above, applied to the store path prefix.
                        if (url.contains(vrNewShopPath)) {
                            val uusid = url.replace(vrNewShopPath, "")
                            if (uusid.contains("?")) {
                                val result = uusid.split("?")
                                if (result[0].length == 36) {
                                    val uusidData = result[0]
                                    if (result[1].contains("labelId=")) {
                                        val labelId = TextHandleUtils.parseQueryParams(url)
                                        if (labelId != null) {
                                            val labelidData = labelId["labelId"]
                                            val console = labelId["console"]
                                            val consoleValue = if (TextUtils.isEmpty(console)) 0 else console?.toInt()
                                            SkipToVrWebUtil.toVrWebPage(activity as Context, uusidData, labelidData ?: "", "", BaseManager.hasToken(), "", consoleValue ?: 0)
                                        }
                                    } else if (result[1].contains("console=")) {
                                        val labelId = TextHandleUtils.parseQueryParams(url)
                                        if (labelId != null) {
                                            val console = labelId["console"]
                                            val consoleValue = if (TextUtils.isEmpty(console)) 0 else console?.toInt()
                                            SkipToVrWebUtil.toVrWebPage(activity as Context, uusidData, "", "", BaseManager.hasToken(), "", consoleValue ?: 0)
                                        }
                                    } else {
                                        SkipToVrWebUtil.toVrWebPage(activity as Context, uusidData, "", "", BaseManager.hasToken(), "")
                                    }
                                    return
                                }
                            } else if (uusid.length == 36) {
                                com.ralbetra.park.business.utils.SkipToVrWebUtil.toVrWebPage(activity as Context, uusid, "", "", BaseManager.hasToken(), "")
                                return
                            }
                        }
                        // Reached when the URL matched neither prefix or its id was not 36
                        // characters long; it hands the full URL to the generic page opener.
                        com.ralbetra.park.business.utils.SkipToVrWebUtil.skipToPage(activity as Context, url, "")
                    }
                } else if (page.landingPageUrl == "Goods") {
                    val jsonObject = JsonParser().parse(page.landingPageParam).asJsonObject
                    // Both keys are required here; a missing one makes asString fail, and the
                    // catch below logs the failure.
                    val uusid = jsonObject["shopUniqueId"].asString
                    val labelidData = jsonObject["labelId"].asString
                    com.ralbetra.park.business.utils.SkipToVrWebUtil.toVrWebPage(activity as Context, uusid, labelidData, "", BaseManager.hasToken(), "")
                } else if (page.landingPageUrl == "Shop") {
                    val jsonObject = JsonParser().parse(page.landingPageParam).asJsonObject
                    val uusid = jsonObject["shopUniqueId"].asString
                    var initialView = ""
                    // initialView is optional; when it is absent, an empty string is URL-encoded
                    // and passed instead.
                    if (jsonObject["initialView"] != null) {
                        initialView = jsonObject["initialView"].asString
                    }
                    com.ralbetra.park.business.utils.SkipToVrWebUtil.toVrWebPage(activity as Context, uusid, "", URLEncoder.encode(initialView, "UTF-8"), BaseManager.hasToken(), "")
                }
            } else if (page.landingPageType == 2) {
                when (page.landingPageUrl) {
                    "Category" -> {
                        tabChangeListener?.switchTab(TAB_CATEGORY)
                    }

                    "More" -> {
                        val intent = Intent(hostActivity, ClassifyActivity::class.java)
                        startActivity(intent)
                    }

                    "CollectShop" -> {
                        // The collect and footer targets need a login token; without one,
                        // LoginActivity is started with request code 1, for which onActivityResult
                        // has no branch.
                        if (BaseManager.hasToken()) {
                            tabChangeListener?.switchTab(TAB_COLLECT_SHOP)
                        } else {
                            startActivityForResult(Intent(activity, LoginActivity::class.java), 1)
                        }
                    }

                    "CollectGoods" -> {
                        if (BaseManager.hasToken()) {
                            tabChangeListener?.switchTab(TAB_COLLECT_GOODS)
                        } else {
                            startActivityForResult(Intent(activity, LoginActivity::class.java), 1)
                        }
                    }

                    "CategoryId" -> {
                        // Category, scene and style lists read an "id" from the JSON parameter and
                        // open NewListClassifyActivity with type 3, 2 or 1 respectively; an empty
                        // parameter opens nothing.
                        if (page.landingPageParam.isNotEmpty()) {
                            val jsonObject = JsonParser().parse(page.landingPageParam).asJsonObject
                            val categoryType = jsonObject["categoryType"].asInt
                            val id = jsonObject["id"].asInt
                            tabChangeListener?.openCategory(TAB_CATEGORY_ITEM, categoryType, id)
                        }
                    }

                    "CategoryList" -> {
                        if (page.landingPageParam.isNotEmpty()) {
                            val jsonObject = JsonParser().parse(page.landingPageParam).asJsonObject
                            val id = jsonObject["id"].asInt
                            val intent = Intent(activity, NewListClassifyActivity::class.java)
                            intent.putExtra("type", 3)
                            intent.putExtra("", id)
                            activity?.startActivity(intent)
                        }
                    }

                    "FooterGoods" -> {
                        if (BaseManager.hasToken()) {
                            val intent = Intent(activity, TraceActivity::class.java)
                            intent.putExtra("type", 0)
                            startActivity(intent)
                        } else {
                            startActivityForResult(Intent(activity, LoginActivity::class.java), 1)
                        }
                    }

                    "FooterShop" -> {
                        if (BaseManager.hasToken()) {
                            val intent = Intent(activity, TraceActivity::class.java)
                            intent.putExtra("type", 1)
                            startActivity(intent)
                        } else {
                            startActivityForResult(Intent(activity, LoginActivity::class.java), 1)
                        }
                    }

                    "SceneList" -> {
                        if (page.landingPageParam.isNotEmpty()) {
                            val jsonObject = JsonParser().parse(page.landingPageParam).asJsonObject
                            val id = jsonObject["id"].asInt
                            val intent = Intent(activity, NewListClassifyActivity::class.java)
                            intent.putExtra("type", 2)
                            intent.putExtra("", id)
                            activity?.startActivity(intent)
                        }
                    }

                    "StyleList" -> {
                        if (page.landingPageParam.isNotEmpty()) {
                            val jsonObject = JsonParser().parse(page.landingPageParam).asJsonObject
                            val id = jsonObject["id"].asInt
                            val intent = Intent(activity, NewListClassifyActivity::class.java)
                            intent.putExtra("type", 1)
                            intent.putExtra("", id)
                            activity?.startActivity(intent)
                        }
                    }

                    "MallList" -> {
                        val intent = Intent(hostActivity, MallActivity::class.java)
                        startActivity(intent)
                    }

                    "BrandList" -> {
                        val intent = Intent(hostActivity, BrandActivity::class.java)
                        startActivity(intent)
                    }

                }
            }
        } catch (e: Exception) {
            MyLogger.logThrowable("jumpToNext", e)
        }
    }

    /**
     * Copies the located city's name, code and saved bean into the current selection; public so
     * code outside this class can reset the city too.
     */
    fun restoreCityPreferences() {
        BaseManager.userCity = BaseManager.userLocationCity
        BaseManager.userCityCode = BaseManager.userLocationCityCode
        BaseManager.userSelectCityBean = BaseManager.userLocationCityBean
    }

    /**
     * Shows whatever city BaseManager holds and reloads with the overlay, for callers that change
     * the city outside this fragment.
     */
    fun refreshCityData() {
        rootView.findViewById<TextView>(R.id.home_tv_location).text = BaseManager.userCity
        requestHomeData(true, BaseManager.userCityCode)
    }

    /**
     * Inner class so each page can use the fragment's screenWidth and activity. Every page is
     * inflated fresh, added in instantiateItem and removed in destroyItem. The view itself serves
     * as the page key, which is why isViewFromObject compares identity.
     */
    inner class CustomPagerAdapter(val banners: List<Banner>) : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(hostActivity).inflate(R.layout.banner_item, null)
            val banner = banners[position]
            view.findViewById<TextView>(R.id.banner_text).text = banner.bannerNum
            // For example, a 1080 px screen at density 3 gives 1080 − 90 = 990 px, and 990 ×
            // 1.2295… ≈ 1217.2, passed as 1217 when the sized image URL is requested.
            val imageW = screenWidth - ScreenUtil.dp2px(activity!!, 30.0f)
            val imageH = imageW * 1.2295081967213115
            MyLogger.logErrorWithTag("CustomViewHolder", "imageW：" + imageW + "imageH：" + imageH)
            GlideImageLoader().loadCenterCrop(activity, CommonUtils.getFitImageUrl(banner.imgUrl, imageW, imageH.toInt()), view.findViewById<ImageView>(R.id.banner_image), R.mipmap.mrt_305)
            view.setOnClickListener {
                BuryPointUtils.trackClick(activity!!, "APP首页/选择分类", "8811", banner.bannerId.toString(), "", banner.bannerDesc)
                val params2 = HashMap<String, String>()
                params2["bannerId"] = banner.bannerId.toString()
                params2["bannerDesc"] = banner.bannerDesc.toString()
                UMengEventUtils.sendEvent(activity!!, "um0036", params2)
                val homeNextBean = HomeNextBean(banner.bannerDesc, banner.landingPageParam, banner.landingPageType, banner.landingPageUrl)
                // Page taps send their own tracking events, then go through the same landing-page
                // routing as the other banners.
                handleLandingPage(homeNextBean)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, mData: Any) {
            container.removeView(mData as View)
        }

        override fun isViewFromObject(view: View, mData: Any): Boolean {
            return view == mData
        }

        override fun getCount(): Int {
            return banners.size
        }

    }

    /**
     * Set only when a home data result arrives; the search-words branch checks isInitialized
     * because initView asks for search words before any home data exists.
     */
    private lateinit var commonVo: CommonVo

    /**
     * Picks the colour scheme from the background image. If the URL, width or height is empty, the
     * image is made INVISIBLE, which keeps its layout space, and dark text with a dark status bar
     * is used. Otherwise the image is sized to the screen width and the page switches to white.
     * Then it either requests the first goods page or clears the goods list and ends loading.
     */
    private fun applyCommonStyle(commonVo: CommonVo) {
        val imgUrl = commonVo.backgroundImg
        val imgWidth = commonVo.backgroundImgWidth
        val imgHeight = commonVo.backgroundImgHeight
        if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(imgWidth) || TextUtils.isEmpty(imgHeight)) {
            rootView.findViewById<ImageView>(R.id.newHomeBackImg).visibility = View.INVISIBLE
            rootView.findViewById<FixEventRefreshLayout>(R.id.newFixEventRefreshLayout).setDefaultStyle()
            rootView.findViewById<FixEventRefreshLayout>(R.id.newFixEventRefreshLayout).setTitleTextColor(Color.parseColor("#999999"))
            rootView.findViewById<TextView>(R.id.home_tv_location).setTextColor(Color.parseColor("#333333"))
            rootView.findViewById<ImageView>(R.id.home_iv_location).setColorFilter(Color.parseColor("#333333"))
            StatusBarUtil2.setStatusBarDarkTheme(activity, true)
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#333333"))
            tabTextColor = Color.parseColor("#333333")
        } else {
            rootView.findViewById<ImageView>(R.id.newHomeBackImg).visibility = View.VISIBLE
            val scale = imgHeight.toDouble() / imgWidth.toDouble()
            val viewHeight = screenWidth * scale
            rootView.findViewById<ImageView>(R.id.newHomeBackImg).apply {
                val params = layoutParams
                params.height = viewHeight.toInt()
                layoutParams = params
            }
            GlideImageLoader().loadCenterCrop(activity, CommonUtils.getFitImageUrl(imgUrl, screenWidth, viewHeight.toInt()), rootView.findViewById<ImageView>(R.id.newHomeBackImg), R.mipmap.mrt_305)
            rootView.findViewById<FixEventRefreshLayout>(R.id.newFixEventRefreshLayout).setWhiteStyle()
            rootView.findViewById<FixEventRefreshLayout>(R.id.newFixEventRefreshLayout).setTitleTextColor(Color.WHITE)
            StatusBarUtil2.setStatusBarDarkTheme(activity, false)
            tabLayout.setSelectedTabIndicatorColor(Color.WHITE)
            tabTextColor = Color.WHITE
        }
        // The goods request reuses hideLoadingFlag and currentPage, which are 1 and the caller's
        // flag after requestHomeData, so loading ends only when the goods result or its error
        // arrives.
        if (commonVo.waterfallFlowFlag) {
            presenter.setFlagWithCount(REQUEST_HOME_GOODS, hideLoadingFlag, currentPage)
        } else {
            // clear old data
            val data = goodsAdapter?.getData()
            if (data != null && data.size > 0) {
                data.clear()
                goodsAdapter?.notifyDataSetChanged()
            }
            // Without the goods list, no goods result will arrive, so loading has to end here.
            if (hideLoadingFlag) hideLoading() else stopRefresh()
        }
    }

    /**
     * TAB_* values are passed to the host's OnChangeTabListener, REQUEST_* codes go to the
     * presenter and come back in showData and showMessage, and REQUEST_CHOOSE_CITY and
     * REQUEST_SCAN are activity request codes.
     */
    companion object {
        const val TAB_COLLECT_GOODS = 0
        const val TAB_COLLECT_SHOP = 1
        const val TAB_CATEGORY = 2
        const val TAB_CATEGORY_ITEM = 3
        private const val REQUEST_HOME_GOODS = 1100
        private const val REQUEST_HOME_DATA = 1101
        private const val REQUEST_SEARCH_WORDS = 1102
        private const val REQUEST_CHOOSE_CITY = 101
        private const val REQUEST_SCAN = 102

        /**
         * Held in the companion, so it is shared by all instances and readable elsewhere as
         * HomeFragment.searchWords; each search-words result clears and refills it.
         */
        var searchWords: ArrayList<String> = ArrayList()
    }

    /**
     * bannerType 1 selects the older header, with category tabs over a pager. Any other value
     * shows one rolling banner holding every category's banners.
     */
    private fun setupHeaderBanner(categories: List<Category>, isOldStyle: Boolean) {
        if (isOldStyle) {
            headView!!.findViewById<LinearLayout>(R.id.oldHomeBannerLL).visibility = View.VISIBLE
            headView!!.findViewById<RollPagerView>(R.id.newHomeBanner).visibility = View.GONE
            setupCategoryTabs(headView!!, categories)
        } else {
            headView!!.findViewById<LinearLayout>(R.id.oldHomeBannerLL).visibility = View.GONE
            headView!!.findViewById<RollPagerView>(R.id.newHomeBanner).visibility = View.VISIBLE
            banners.clear()
            bannerImages.clear()
            var bannerHeight = 0.0
            var bannerWidth = 0.0
            for (category in categories) {
                for (banner in category.banner) {
                    banners.add(banner)
                    bannerImages.add(banner.imgUrl)
                    val bannerW = banner.width
                    val bannerH = banner.height
                    // Only the first banner with both sizes sets the ratio, unless that size
                    // parses to zero.
                    if (!TextUtils.isEmpty(bannerW) && !TextUtils.isEmpty(bannerH) && (bannerWidth == 0.0 || bannerHeight == 0.0)) {
                        bannerHeight = bannerH.toDouble()
                        bannerWidth = bannerW.toDouble()
                    }
                }
            }
            // For example, a 690 × 300 banner on a 1080 px screen at density 3 gives 300 / 690 ×
            // (1080 − 72) ≈ 438 px. If no banner has both sizes, the ratio is 0 / 0 = NaN,
            // NaN.toInt() is 0, and the banner gets zero height.
            val ratio = bannerHeight / bannerWidth
            val viewHeight = (screenWidth - ScreenUtil.dp2px(activity!!, 24.0f)) * ratio
            headView!!.findViewById<RollPagerView>(R.id.newHomeBanner).apply {
                val params = layoutParams
                params.height = viewHeight.toInt()
                layoutParams = params
            }
            bannerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Adds one centred horizontal row to newHomeMenuRL for each module; showData empties that
     * container first, so rows do not pile up across reloads. Module type 1 becomes image tiles,
     * type 3 becomes a rolling banner, and other types add an empty row.
     */
    private fun buildModuleMenu(moduleVOList: List<ModulVoListBean>) {
        if (!moduleVOList.isEmpty()) {
            for (moduleVOListBean in moduleVOList) {
                val rowLayout = LinearLayout(activity)
                rowLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                rowLayout.orientation = LinearLayout.HORIZONTAL
                rowLayout.gravity = Gravity.CENTER
                if (moduleVOListBean.moduleType == 1) {
                    // Sums the widths of the items that have one; each tile then takes its share
                    // of the screen width.
                    var allWidth = 0.0
                    for (contentItemVO in moduleVOListBean.contentItemVOList) {
                        val itemWidth = contentItemVO.width
                        if (!TextUtils.isEmpty(itemWidth)) {
                            allWidth += itemWidth.toDouble()
                        }
                    }
                    var height = 0.0
                    for ((index, contentItemVO) in moduleVOListBean.contentItemVOList.withIndex()) {
                        val itemWidth = contentItemVO.width
                        val itemHeight = contentItemVO.height
                        if (!TextUtils.isEmpty(itemWidth) && !TextUtils.isEmpty(itemHeight)) {
                            // With three items 250 wide and 200 high on a 1080 px screen, allWidth
                            // is 750 and each tile is 360 px wide. The height is 1080 × 200 / 750
                            // = 288 px. Only the first item sets the row height; if it has no
                            // sizes, height stays 0 for the items after it.
                            val itemViewWidth = screenWidth * (itemWidth.toDouble() / allWidth)
                            if (index == 0) {
                                height = (screenWidth * (itemHeight.toDouble() / allWidth))
                            }
                            val itemImgView = ImageView(activity)
                            // The same widened width is used for the layout and for the sized
                            // image URL, so the loaded image matches the view.
                            itemImgView.layoutParams = LinearLayout.LayoutParams((itemViewWidth.roundToInt() + 3), height.toInt())
                            itemImgView.scaleType = ImageView.ScaleType.FIT_XY
                            GlideImageLoader().loadCenterCrop(activity!!, CommonUtils.getFitImageUrl(contentItemVO.imgUrl, (itemViewWidth.roundToInt() + 3), height.toInt()), itemImgView, R.mipmap.mrt_169)
                            itemImgView.setOnClickListener {
                                BuryPointUtils.trackClick(activity!!, "APP首页/模块元素点击", "8812", contentItemVO.itemId.toString(), "", contentItemVO.itemName)
                                val params3 = HashMap<String, String>()
                                params3["itemId"] = contentItemVO.itemId.toString()
                                params3["itemName"] = contentItemVO.itemName.toString()
                                UMengEventUtils.sendEvent(activity!!, "um0037", params3)
                                val homeNextBean = HomeNextBean(contentItemVO.itemName, contentItemVO.landingPageParam, contentItemVO.landingPageType, contentItemVO.landingPageUrl)
                                handleLandingPage(homeNextBean)
                            }
                            rowLayout.addView(itemImgView)
                        } else {
                            val itemWidth: Int
                            val itemHeight: Int
                            // Items without sizes use fixed sizes chosen by layoutId. Layout 1 is
                            // a quarter of the screen width by 70 dp. Layout 2 is half the width,
                            // for example 540 × 317 px on a 1080 px screen. Layout 3 is full
                            // width, and any other layoutId gives a 0 × 0 view.
                            when (moduleVOListBean.layoutId) {
                                1 -> {
                                    itemWidth = screenWidth / 4
                                    itemHeight = ScreenUtil.dp2px(hostActivity!!, 70.0f)
                                }

                                2 -> {
                                    itemWidth = screenWidth / 2
                                    itemHeight = (itemWidth * 0.5882352941176471).toInt()
                                }

                                3 -> {
                                    itemWidth = screenWidth
                                    itemHeight = (itemWidth * 0.2647058823529412).toInt()
                                }

                                else -> {
                                    itemHeight = 0
                                    itemWidth = 0
                                }
                            }
                            val itemImgView = ImageView(activity)
                            itemImgView.layoutParams = LinearLayout.LayoutParams(itemWidth, itemHeight)
                            itemImgView.scaleType = ImageView.ScaleType.FIT_XY
                            GlideImageLoader().loadCenterCrop(activity!!, CommonUtils.getFitImageUrl(contentItemVO.imgUrl, itemWidth, itemHeight), itemImgView, R.mipmap.mrt_169)
                            itemImgView.setOnClickListener {
                                BuryPointUtils.trackClick(activity!!, "APP首页/模块元素点击", "8812", contentItemVO.itemId.toString(), "", contentItemVO.itemName)
                                val params3 = HashMap<String, String>()
                                params3["itemId"] = contentItemVO.itemId.toString()
                                params3["itemName"] = contentItemVO.itemName.toString()
                                UMengEventUtils.sendEvent(activity!!, "um0037", params3)
                                val homeNextBean = HomeNextBean(contentItemVO.itemName, contentItemVO.landingPageParam, contentItemVO.landingPageType, contentItemVO.landingPageUrl)
                                handleLandingPage(homeNextBean)
                            }
                            rowLayout.addView(itemImgView)
                        }
                    }
                } else if (moduleVOListBean.moduleType == 3) {
                    // Full screen width, 175 dp high, advancing every 4000 ms. adapterItems is
                    // filled in the same order as the local bannerImages, so the click index finds
                    // the matching item.
                    val bannerView = RollPagerView(hostActivity)
                    bannerView.layoutParams = LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(hostActivity!!), ScreenUtil.dp2px(activity!!, 175.0f))
                    val adapterItems = ArrayList<ContentItemVO>()
                    val bannerImages = ArrayList<String>()
                    for (contentItemVO in moduleVOListBean.contentItemVOList) {
                        bannerImages.add(contentItemVO.imgUrl)
                        adapterItems.add(contentItemVO)
                    }
                    bannerView.setAdapter(RollViewAdapter(bannerView, bannerImages))
                    bannerView.setPlayDelay(4000)
                    bannerView.setAnimationDurtion(500)
                    bannerView.setHintView(ColorPointHintView(context, Color.parseColor("#FF5F47"), Color.parseColor("#DBDBDB")))
                    bannerView.setOnItemClickListener { v ->
                        val homeNextBean = HomeNextBean(adapterItems[v].itemName, adapterItems[v].landingPageParam, adapterItems[v].landingPageType, adapterItems[v].landingPageUrl)
                        handleLandingPage(homeNextBean)
                    }
                    rowLayout.addView(bannerView)
                }
                headView!!.findViewById<LinearLayout>(R.id.newHomeMenuRL).addView(rowLayout)
            }
        }
    }

    /**
     * Handles every successful result by request code. For home data, applyCommonStyle must run
     * before setupHeaderBanner so the tabs get the new text colour. applyCommonStyle also starts
     * the goods request.
     */
    override fun showData(requestCode: Int, data: Any?) {
        when (requestCode) {
            REQUEST_HOME_DATA -> {
                // Old module rows are removed even when data is null, so a null result leaves the
                // menu empty and the status layout unchanged.
                if (headView!!.findViewById<LinearLayout>(R.id.newHomeMenuRL).childCount > 0) {
                    headView!!.findViewById<LinearLayout>(R.id.newHomeMenuRL).removeAllViews()
                }
                if (data != null) {
                    rootView.findViewById<MultipleStatusLayout>(R.id.newMultipleStatusLayout).hideNotify()
                    val homeBean = data as HomeBean
                    commonVo = homeBean.commonVO
                    applyCommonStyle(commonVo)
                    val categories = homeBean.categoryVOList
                    val oldHomeStyleFlag = commonVo.bannerType == 1
                    setupHeaderBanner(categories, oldHomeStyleFlag)
                    buildModuleMenu(homeBean.moduleVOList)
                }
                // Search words are requested again after every home load, successful or not.
                presenter.expandItem(REQUEST_SEARCH_WORDS)
            }

            // Shop words come before goods words. A non-empty list shows the rotating text banner
            // and blanks the static hint. An empty list hides the banner and shows
            // commonVo.searchWord, or the default hint when no style has loaded yet.
            REQUEST_SEARCH_WORDS -> {
                val homeBean = data as SearchBean
                searchWords.clear()
                for (item in homeBean.shopVOList) {
                    searchWords.add(item.searchWord)
                }
                for (item in homeBean.goodsVOList) {
                    searchWords.add(item.searchWord)
                }
                if (searchWords.size != 0) {
                    requireView().findViewById<TextBanner>(R.id.customTextBanner).visibility = View.VISIBLE
                    val adapter = SimpleTextBannerAdapter(
                        hostActivity, R.layout.item_text_banner_simple,
                        searchWords
                    )
                    requireView().findViewById<TextBanner>(R.id.customTextBanner).setAdapter(adapter)
                    requireView().findViewById<TextBanner>(R.id.customTextBanner).startAutoPlay()
                    rootView.findViewById<TextView>(R.id.home_search).text = ""
                } else {
                    requireView().findViewById<TextBanner>(R.id.customTextBanner).visibility = View.GONE
                    if (!::commonVo.isInitialized || TextUtils.isEmpty(commonVo.searchWord)) {
                        rootView.findViewById<TextView>(R.id.home_search).text = getString(R.string.search_default_tip)
                    } else {
                        rootView.findViewById<TextView>(R.id.home_search).text = commonVo.searchWord
                    }
                }
            }

            REQUEST_HOME_GOODS -> {
                if (data != null) {
                    val goodsData = data as NewHomeBean
                    // More pages exist until the current page equals the server's page count; with
                    // 3 pages, pages 1 and 2 keep the footer active and page 3 turns it off.
                    val hasMore = currentPage != goodsData.pages
                    setHasLoadMore(hasMore)
                    val list = goodsData.list
                    if (list != null) {
                        // A non-empty list is appended, or replaces the list when refreshing. An
                        // empty first page clears the list. An empty later page only turns off
                        // load-more.
                        if (!list.isEmpty()) {
                            appendGoods(list)
                        } else if (currentPage == 1) {
                            clearGoods()
                            onEmptyData()
                        } else setHasLoadMore(false)
                    } else {
                        onEmptyData()
                    }
                } else {
                    onEmptyData()
                }

                // Loading ends whatever the data was, and the host activity is told the home goods
                // have loaded; the cast requires the host to be MainActivity.
                if (hideLoadingFlag) hideLoading() else stopRefresh()
                (hostActivity as MainActivity).onHomeDataLoaded()
            }

            // A plain Boolean turns the coupon entry and its animation on or off.
            100009 -> {
                activityEnable = data as Boolean
                if (activityEnable) {
                    rootView.findViewById<FrameLayout>(R.id.goCouponFL).visibility = View.VISIBLE
                    rootView.findViewById<LottieAnimationView>(R.id.home_activity_iv).playAnimation()
                } else {
                    rootView.findViewById<FrameLayout>(R.id.goCouponFL).visibility = View.GONE
                    rootView.findViewById<LottieAnimationView>(R.id.home_activity_iv).cancelAnimation()
                }
            }

            1000910 -> {
                // A safe cast, so a result of another type or a null result is ignored. A null
                // enableFlag counts as false.
                val activityData = data as? ActivityBean
                activityData?.let {
                    activityEnable = it.enableFlag ?: false
                    val startTime = it.startTime
                    val endTime = it.endTime
                    // Missing start or end times leave the let block early, so the coupon entry
                    // keeps whatever visibility it already had.
                    if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) return@let
                    val sTime = DateUtils.parseToMillis(startTime!!, "yyyy-MM-dd HH:mm:ss")
                    val eTime = DateUtils.parseToMillis(endTime!!, "yyyy-MM-dd HH:mm:ss")
                    val currentTime = System.currentTimeMillis()
                    // The window is inclusive at both ends, using times parsed with the
                    // "yyyy-MM-dd HH:mm:ss" pattern.
                    if (activityEnable && currentTime >= sTime && currentTime <= eTime) {
                        gotoLink = it.gotoLink
                        rootView.findViewById<FrameLayout>(R.id.goCouponFL).visibility = View.VISIBLE
                        val imgUrl = it.fileVO?.fileUrl
                        if (!TextUtils.isEmpty(imgUrl)) {
                            val w = it.fileW
                            val h = it.fileH
                            if (w != null && h != null) {
                                rootView.findViewById<LottieAnimationView>(R.id.home_activity_iv).apply {
                                    val params = layoutParams
                                    // fileW and fileH are treated as dp and converted to pixels
                                    // for the animation view.
                                    params.height = ScreenUtil.dp2px(hostActivity!!, h.toFloat())
                                    params.width = ScreenUtil.dp2px(hostActivity!!, w.toFloat())
                                    layoutParams = params
                                }
                            }
                            // Errors from loading or playing the Lottie file are printed and
                            // ignored, so the entry stays visible even if the animation fails.
                            try {
                                rootView.findViewById<LottieAnimationView>(R.id.home_activity_iv).setAnimationFromUrl(imgUrl)
                                rootView.findViewById<LottieAnimationView>(R.id.home_activity_iv).playAnimation()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                            if (w != null) {
                                // How far the entry slides out while the list scrolls; for
                                // example, 84 dp at density 3 is 252 px, and 252 × 0.8095238 ≈ 204
                                // px.
                                scrollDistance = ScreenUtil.dp2px(hostActivity!!, w.toFloat()) * 0.8095238f
                            } else {
                                // Without a width, the distance is measured after layout; the
                                // listener stays registered, so the value is recomputed on every
                                // layout pass.
                                rootView.findViewById<LottieAnimationView>(R.id.home_activity_iv).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                    override fun onGlobalLayout() {
                                        scrollDistance = rootView.findViewById<LottieAnimationView>(R.id.home_activity_iv).width * 0.8095238f
                                        MyLogger.logDebugWithTag("HomeScrollD", "scrollD:$scrollDistance")
                                    }
                                })
                            }
                        }
                    } else {
                        rootView.findViewById<FrameLayout>(R.id.goCouponFL).visibility = View.GONE
                        rootView.findViewById<LottieAnimationView>(R.id.home_activity_iv).cancelAnimation()
                    }
                }
            }
        }
    }

    /**
     * Called from the goods branch of showData.
     */
    private fun onEmptyData() {}

    /**
     * Both home data and goods failures show the message, switch to the failure view and end
     * loading by the same flag as success. The goods failure also notifies the host, so
     * MainActivity hears back on both outcomes. The other codes only show a toast.
     */
    override fun showMessage(requestCode: Int, msg: String?) {
        when (requestCode) {
            REQUEST_HOME_DATA -> {
                ToastUtil.showToast(msg, activity!!)
                showErrorState()
                if (hideLoadingFlag) hideLoading() else stopRefresh()
            }
            REQUEST_HOME_GOODS -> {
                ToastUtil.showToast(msg, activity!!)
                showErrorState()
                if (hideLoadingFlag) hideLoading() else stopRefresh()
                (hostActivity as MainActivity).onHomeDataLoaded()
            }
            100009 -> ToastUtil.showToast(msg, activity!!)
            1000910 -> ToastUtil.showToast(msg, activity!!)
            1000911 -> ToastUtil.showToast(msg, activity!!)
        }
    }

    /**
     * Ends the pull-to-refresh header; used instead of hideLoading whenever hideLoadingFlag is
     * false.
     */
    private fun stopRefresh() {
        rootView.findViewById<FixEventRefreshLayout>(R.id.newFixEventRefreshLayout).refreshComplete()
    }

    private fun setHasLoadMore(hasMore: Boolean) {
        // Turns the list's load-more footer on or off.
        rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView).setHasLoadMore(hasMore)
    }

    /**
     * On refresh the list is cleared, refilled and fully redrawn. On an append only the new range
     * is announced. For example, 20 existing items plus 10 new ones gives an insert at 20 with
     * count 10.
     */
    private fun appendGoods(list: List<ShopGoodsDetailBean>) {
        val originList: ArrayList<ShopGoodsDetailBean>? = goodsAdapter?.getData()
        if (originList != null) {
            val insertPos = if (refreshing) 0 else originList.size
            if (refreshing && originList.size > 0) originList.clear()
            originList.addAll(list)
            if (refreshing) goodsAdapter?.notifyDataSetChanged() else goodsAdapter?.notifyItemRangeInserted(insertPos, list.size)
        }
    }

    /**
     * Always fully redraws, even when the list was already empty.
     */
    private fun clearGoods() {
        val originList: ArrayList<ShopGoodsDetailBean>? = goodsAdapter?.getData()
        if (originList != null) {
            if (originList.size > 0) originList.clear()
            goodsAdapter?.notifyDataSetChanged()
        }
    }

    // 优惠券悬浮UI
    private var scrollDistance = 0f
    /**
     * Slides the coupon entry to its resting spot when show is true, or right by scrollDistance
     * when false, over 100 ms; each call starts a new animator from the current translation.
     */
    private fun animateCouponFloat(show: Boolean) {
        val endX = if (show) 0f else scrollDistance
        val animator = ObjectAnimator.ofFloat(rootView.findViewById<FrameLayout>(R.id.goCouponFL), "translationX", endX)
        animator.duration = 100
        animator.start()
    }

    /**
     * On every scroll-state change, the back-to-top button is shown only while the list can still
     * scroll up. While a coupon activity is on, dragging hides the coupon entry and idle brings it
     * back. Settling is skipped, so a fling keeps the entry hidden until the list stops.
     */
    private fun initScrollListener() {
        rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView)?.canScrollVertically(-1)!!) {
                    requireView().findViewById<ImageView>(R.id.iv_top).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_top).visibility = View.GONE
                }
                MyLogger.logDebugWithTag("setScroListener", "newState:$newState")
                if (newState != RecyclerView.SCROLL_STATE_SETTLING && activityEnable) {
                    animateCouponFloat(newState == RecyclerView.SCROLL_STATE_IDLE)
                }
            }
        })
        // Jumps straight to the first item, which is the header, with no smooth scroll, and hides
        // the button at once.
        rootView.findViewById<ImageView>(R.id.iv_top).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.iv_top).visibility = View.GONE
            (rootView.findViewById<LoadMoreRecyclerView>(R.id.newLoadMoreRecyclerView)?.layoutManager as StaggeredGridLayoutManager).scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Switches the status layout to its failure view; its retry button calls requestHomeData with
     * the overlay flag.
     */
    private fun showErrorState() {
        rootView.findViewById<MultipleStatusLayout>(R.id.newMultipleStatusLayout).showFail()
    }

    /**
     * Called at the start of every home data request, before the network check.
     */
    private fun showLoadingState() {
        rootView.findViewById<MultipleStatusLayout>(R.id.newMultipleStatusLayout).showLoading()
    }

    /**
     * Shown instead of loading when requestHomeData finds no network.
     */
    private fun showNetworkError() {
        rootView.findViewById<MultipleStatusLayout>(R.id.newMultipleStatusLayout).showNet()
    }

    override fun onStart() {
        super.onStart()
        // Rotation of the search text banner follows the start and stop lifecycle, so it does not
        // run while the fragment is stopped.
        requireView().findViewById<TextBanner>(R.id.customTextBanner).startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<TextBanner>(R.id.customTextBanner).stopAutoPlay()
    }
}
