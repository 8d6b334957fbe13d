package com.ralbetra.shop.web

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.VPNotifyFragmentAdapter
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.R
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter
import com.ralbetra.shop.view.StaggeredDividerItemDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.layout_vr_goods_details_head.view.*

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {

    companion object {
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

    private var jsInterface: WebJSInterface? = null
    private var vrJsInterface: WebVRJSInterface? = null
    private var shareContent: String? = null
    private var shareLink: String? = null
    private var shareIconUrl: String? = null
    private var pageUrl: String? = null
    private var pageType: String? = null
    private var titleName: String? = null
    private var realTimeId: Long? = null
    private var roomId: Int = 0
    private var currentIndex: Int = 0

    private var categoryView: View? = null
    private var allGoodsAdapter2: AllGoodsAdapter? = null

    private var goodsBottomSheet: BottomSheetBehavior<LinearLayout>? = null
    private var goodsNotifyAdapter: VPNotifyFragmentAdapter? = null

    private var posterShareDialog: PosterShareDialog? = null
    private var newShareDialog: PosterShareDialog? = null

    private var mode: Int = 0

    private fun initGoodsHeadView() {
        categoryView = LayoutInflater.from(this).inflate(R.layout.layout_vr_goods_details_head, null)
        categoryView!!.tag = true
        categoryView!!.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        //监听点击
        categoryView!!.vrGoodsShopMoreIV.setOnClickListener {
            // The goods sheet is hidden first so the shop sheet opens on its own, and hiding it
            // also stops the video through the callback below.
            goodsBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            openShopSheet("", false)
        }
        //监听点击
        categoryView!!.vrGoodsShopLocationIV.setOnClickListener {
            BuryPointUtils.trackClick(this@WebActivity, "店铺页/商品详情页/导航",
                    "9150", shareLink, goodsPrice, "店铺详情页")
            // Both shop coordinates must be present; the !! throws if vrGoodsDetailsBean, shopInfo
            // or either coordinate is null.
            openMapNearby(goodsName, vrGoodsDetailsBean?.shopInfo?.latitude!!,vrGoodsDetailsBean?.shopInfo?.longitude!!)
        }
        //监听点击
        categoryView!!.vrGoodsShopPhoneIV.setOnClickListener {
            loadVrPage(goodsDesc)
            BuryPointUtils.trackClick(this@WebActivity, "店铺页/商品详情页/拨打店铺电话",
                    "7369", shareLink, "", "商品详情页")
        }
        //监听点击
        categoryView!!.layout_goods_introduce2.setOnClickListener {
            invokeInitData()
        }

        // 添加head通告，轮播图，在添加categoryView
        goodsNotifyAdapter = VPNotifyFragmentAdapter(supportFragmentManager)
        categoryView!!.vrGoodsVP.adapter = goodsNotifyAdapter
        categoryView!!.vrGoodsVP.offscreenPageLimit = 1
        categoryView!!.vrGoodsVP.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                if (isLoginPending){
                    // The page count adds one extra page while isLoginPending is set. With 3
                    // images and 2 selected goods the label reads "1/6" instead of "1/5".
                    categoryView!!.vrGoodsIndexTV.text = ((position + 1).toString() + "/" + ((imageUrls?.size ?: 0) + selectedGoodsIds.size + 1).toString())
                }else{
                    categoryView!!.vrGoodsIndexTV.text = ((position + 1).toString() + "/" + ((imageUrls?.size ?: 0) + selectedGoodsIds.size ).toString())
                }
            }
        })

        val layoutParams = categoryView!!.goodsCardView.layoutParams
        // The card is kept square-ish to the screen width minus 26dp. On a 1080px-wide screen at
        // density 3 that is 1080 - 78 = 1002px.
        layoutParams.height = ScreenUtil.getScreenWidth(this) - ScreenUtil.dp2px(this, 26f)
        categoryView!!.goodsCardView.layoutParams = layoutParams

        // 对当前BottomSheet设置
        goodsBottomSheet = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.vrGoodsLL))
        // setBottomSheetCallback replaces any callback set before, so this must stay the only one
        // registered on this behavior.
        goodsBottomSheet?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(p0: View, p1: Float) {
                MyLogger.logDebugWithTag("mBottomSheetBehavior", "onSlide p1:$p1")
                if (p1 <= 0) {
                    // slideOffset runs from -1 (hidden) to 0 (collapsed), so the bottom bar is
                    // pushed down by up to 60dp as the sheet hides. At -0.5 it is scrolled by
                    // -30dp. Offsets above 0 (expanding) leave the bar where it is.
                    findViewById<LinearLayout>(R.id.goodsDetailsBottomV).scrollTo(0, (ScreenUtil.dp2px(this@WebActivity, 60f) * p1).toInt())
                }
            }

            override fun onStateChanged(p0: View, p1: Int) {
                MyLogger.logDebugWithTag("mBottomSheetBehavior", "p1:$p1")
                // Only the fully hidden state closes the answer panel and the video container and
                // tells the player to close. Collapsed or dragging states keep playback.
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
        allGoodsAdapter2?.setHideLabel(true)
        allGoodsAdapter2?.setOnItemClick(object : AllGoodsAdapter.OnItemClick {
            override fun onItemClick(position: Int, uniqueId: String, goodsIndex: Long, shopName: String, goodsName: String, price: Int) {
                BuryPointUtils.trackClick(this@WebActivity, "店铺页/商品详情页/推荐商品点击",
                        "9153", goodsIndex.toString(), goodsName.toString(), uniqueId.toString(), "")
                // goodsIndex is narrowed from Long to Int here, so values beyond the Int range
                // wrap.
                selectGoods(goodsIndex.toInt(),2)
            }
        })
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // With no gap handling, items keep their column while scrolling instead of being moved to
        // fill gaps.
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).layoutManager = staggeredGridLayoutManager
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).adapter = allGoodsAdapter2
        // No item animator, so refreshed items change without animation.
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).itemAnimator = null
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).addItemDecoration(StaggeredDividerItemDecoration(this))
        // The head view is added as a header after the adapter is set, so it sits above the
        // recommended goods.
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
                // A missing category falls back to 0.
                presenter.notifyCode(4000, selectedCategoryId ?: 0)
            }
        })
        findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //不播放视频重置状态
                if (!isVrReady) {
                    LocalBroadcastManager.getInstance(this@WebActivity).sendBroadcast(Intent("video_action_pause_init"))
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // SCROLL_STATE_SETTLING is ignored; only idle and dragging trigger a refresh.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> { // 空闲时——滚动停止时
                        refreshVrShop()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> { // 触摸后滚动——正在滚动
                        refreshVrAnswers()
                    }
                }
            }
        })
    }

    private fun isHeadViewPagerVisible(): Boolean {
        val location = IntArray(2)
        categoryView!!.vrGoodsVP.getLocationInWindow(location)
        // The rect values are only a start; getLocalVisibleRect overwrites them. It returns true
        // if any part of the pager is on screen.
        val rect = Rect(0, 0, location[0], location[1])
        return categoryView!!.vrGoodsVP.getLocalVisibleRect(rect)
    }

    private fun callPhone(phone: String){
        // The number is dialed only after the right button is pressed; cancelling just closes the
        // dialog.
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


}
