package com.ralbetra.shop.web

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.poi.BaiduMapPoiSearch
import com.baidu.mapapi.utils.poi.PoiParaOption
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.VPNotifyFragmentAdapter
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.webview.CommonWebView
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.Constant
import com.ralbetra.shop.R
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter
import com.ralbetra.shop.ui.adapter.VrFloatAnswerAdapter
import com.ralbetra.shop.util.IntenetUtil
import com.ralbetra.shop.util.MapUtils
import com.ralbetra.shop.view.StaggeredDividerItemDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.layout_vr_shop_details_head.view.*

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {

    companion object {
        const val EXTRA_URL = "URL"
        const val REQUEST_CODE_1 = 10001

        const val REQUEST_CODE_2 = 10002

        const val REQUEST_CODE_3 = 10003

        const val REQUEST_CODE_4 = 10004

        const val REQUEST_CODE_5 = 10005

        /** 类型 */
        const val EXTRA_TYPE = "type"

        const val EXTRA_VIRTUAL_ACCOUNT = "virtualAccount"
        const val EXTRA_REAL_TIME_ID = "realTimeId"
    }

    private var startTime: Long? = null
    private var currentToken: String? = null
    private lateinit var webView: CommonWebView

    private var currentUrl2: String? = null
    private var newShareDialog: PosterShareDialog? = null;
    private var goodsListView: View? = null

    private var imageUrls: ArrayList<String>? = null
    private var imagePagerAdapter: VPNotifyFragmentAdapter? = null

    private var allGoodsAdapter: AllGoodsAdapter? = null
    private var shopItemList: ArrayList<VRShopItem>? = null
    // 是否显示聊天面板
    private var answerShowing = false

    private var answerSheet: BottomSheetBehavior<LinearLayout>? = null

    private var floatAnswerAdapter: VrFloatAnswerAdapter? = null

    private var currentShopId: String? = null

    private var jsInterface: WebJSInterface? = null
    private lateinit var hostTag: String

    private var isLoaded = false
    private var isPaused = false
    private var selectedIndex = 0
    private var retryCount = 0


    private fun launchWebActivity() {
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
        goodsListView = LayoutInflater.from(this).inflate(R.layout.layout_vr_shop_details_head, null)
        goodsListView!!.tag = true
        goodsListView!!.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        goodsListView!!.vp_shop_img.offscreenPageLimit = 1
        imagePagerAdapter = VPNotifyFragmentAdapter(this.supportFragmentManager)
        goodsListView!!.vp_shop_img.adapter = imagePagerAdapter


        goodsListView!!.vp_shop_img.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (isAuthorized) {
                    // Shows a 1-based position over the total page count, which counts one extra
                    // page when isAuthorized. For example, 3 imageUrls and 2 shopImageList entries
                    // while authorized show "1/6" on the first page. imageUrls must be set before
                    // any page is selected, or the !! throws.
                    goodsListView!!.tv_img_position.text = "${position + 1}/${imageUrls?.size!! + shopImageList.size + 1}"
                } else {
                    goodsListView!!.tv_img_position.text = "${position + 1}/${imageUrls?.size!! + shopImageList.size}"
                }
            }

        })

        val layoutParams = goodsListView!!.card_shop_detail.layoutParams
        // Makes the card roughly square to the screen width, minus 26dp of margin. For example, a
        // 1080px screen where 26dp is 78px gives a height of 1002.
        layoutParams.height = ScreenUtil.getScreenWidth(this) - ScreenUtil.dp2px(this, 26f)
        goodsListView!!.card_shop_detail.layoutParams = layoutParams

        // BottomSheetBehavior
        answerSheet = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.vrShopLL))
        answerSheet?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Offsets at or below 0 cover the range between collapsed and hidden (0 down to
                // -1). The bottom bar is scrolled by up to 60dp in step with the sheet, and it
                // returns to 0 when the sheet is collapsed.
                if (slideOffset <= 0) {
                    findViewById<LinearLayout>(R.id.shopDetailsBottomV).scrollTo(0, (slideOffset * ScreenUtil.dp2px(this@WebActivity, 60f)).toInt())
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                MyLogger.logDebugWithTag("mBottomSheetBehavior", "p1:$newState")
                // Only full hiding clears the overlay and the answer layer, and it tells any
                // playing video to close. Collapsed and expanded states leave them alone.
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
        allGoodsAdapter?.setHideLabel(true)
        allGoodsAdapter?.setOnItemClick(object : AllGoodsAdapter.OnItemClick {
            override fun onItemClick(position: Int, uniqueId: String, goodsId: Long, shopName: String, goodsName: String, type: Int) {
                BuryPointUtils.trackClick(this@WebActivity, "店铺页/商品详情页/推荐商品点击", "9153", goodsId.toString(), goodsName.toString(), uniqueId.toString(), "")
                // goodsId is narrowed to Int here, so ids outside the Int range wrap.
                selectGoods(goodsId.toInt(), 3)
            }
        })


        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Stops the grid from moving items between the two columns after layout.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).layoutManager = layoutManager
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).adapter = allGoodsAdapter
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).itemAnimator = null
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).addItemDecoration(StaggeredDividerItemDecoration(this))

        // The head view takes adapter position 0, so goods positions are shifted by one.
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).addHeaderView(goodsListView)
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).setNoLoadMoreHideView(false)
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).setNoLoadMoreHideViewFrist(true)

        val footerView = (findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).getmLoadMoreView().footerView as RelativeLayout).getChildAt(0)
        footerView.setBackgroundColor(Color.TRANSPARENT)

        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // A page turn sets isDetailLoaded to false. A retry from the status layout instead
                // resets to page 1 and sets it to true, so the two kinds of request can be told
                // apart.
                currentPage++
                isDetailLoaded = false
                presenter.sendCodeWithText(100222, currentPage, shareLink)
            }
        })

        findViewById<MultipleStatusLayout>(R.id.shopMultipleStatusLayout).setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                findViewById<MultipleStatusLayout>(R.id.shopMultipleStatusLayout).hideNotify()
                currentPage = 1
                isDetailLoaded = true
                presenter.sendCodeWithText(100222, currentPage, shareLink)
            }
        })

        // Clears earlier listeners first, so a repeated initViews call leaves only one scroll
        // listener.
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).clearOnScrollListeners()
        findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // While goods are shown, any scroll asks video to pause.
                if (!isGoodsListEmpty) {
                    LocalBroadcastManager.getInstance(this@WebActivity).sendBroadcast(Intent("video_action_pause_init"))
                }

                val recyclerLayoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
                val lastVisibleItemPosition = IntArray(recyclerLayoutManager.spanCount)
                recyclerLayoutManager.findLastVisibleItemPositions(lastVisibleItemPosition)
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
                        refreshVrShop()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        refreshVrAnswers()
                    }
                }
            }
        })

    }

    /**
     * 隐藏聊天列表
     */
    private fun hideAnswer() {
        // The answerShowing guard keeps repeated calls from replaying the animation.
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
        // This has no guard, so every call restarts the animation.
        answerShowing = true
        startAnswerExitAnimation()
    }


    /**
     * 判断轮播是否可见
     */
    private val isImageVisible: Boolean
        get() {
            val location = IntArray(2)
            goodsListView!!.vp_shop_img.getLocationInWindow(location)
            val rect = Rect(0, 0, location[0], location[1])
            // The rect's starting values do not matter, because getLocalVisibleRect overwrites it.
            // The result is false once the pager has left the screen entirely.
            return goodsListView!!.vp_shop_img.getLocalVisibleRect(rect)

        }

    /**
     * 根据经纬度获取地图图片
     */
    private fun getStaticMapUrl(latitude: Double, longitude: Double): String {
        return "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_MAP_AK&center=$latitude,$longitude&width=${520}&height=${315}&zoom=${18}"
    }

    /**
     * 打开地图app
     */
    fun openMapNearby(key: String, lat: Double, lng: Double) {
        val appName = "com.baidu.BaiduMap"
        if (!MapUtils.isAppInstalled(this, appName)) {
            val locationLatLng = LatLng(lat, lng)
            // Nearby search is centered on the given point and filtered by key. Any exception
            // thrown while opening it is printed and swallowed.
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

}
