package com.ralbetra.shop.web

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.data.bean.shopmanager.ShopFileBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.poster.PosterActivity
import com.ralbetra.park.business.ui.video.MediaGalleryActivity
import com.ralbetra.park.business.utils.CommonUtils
import com.ralbetra.park.business.utils.SharePoint
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.wedget.StatusBarHeightView
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.park.tools.WXUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter
import com.ralbetra.shop.ui.login.LoginActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {

    companion object {
        const val REQUEST_CODE_1 = 10001
        const val REQUEST_CODE_2 = 10002
        const val REQUEST_CODE_3 = 10003
        const val REQUEST_CODE_4 = 10004
        /**登陆请求code*/
        const val LOGIN_REQUEST_CODE = 111
        const val EXTRA_TITLE_NAME = "titleName"
        const val EXTRA_REAL_TIME_ID = "realTimeId"
        const val EXTRA_CUSTOMER_IDENTITY = "customerIdentity"
        const val EXTRA_ROOM_ID = "roomId"
    }

    private var currentUrl2: String? = null

    interface OnRequestPosterListener {
        fun onPosterDataLoaded(bean: ShopInfoBean?, goodsBean: GoodsInfoBean?)
        fun onPosterDataFailed()
    }

    private var cancelDialogBuilder: CommonDialog.Builder? = null
    private var loginAction: Int = 0

    private lateinit var mShopImageList: ArrayList<ShopFileBean>
    private lateinit var mShopVideoList: ArrayList<ShopFileBean>

    private var posterShareDialog2: PosterShareDialog? = null
    private var shopUniqueId: String? = null

    private var answerSheet: BottomSheetBehavior<LinearLayout>? = null
    private var shopName: String? = null
    private var hasInitShopSheet: Boolean = false
    private var isAuthorized: Boolean = false
    private var isHeadGoodsOffset: Boolean = false

    private var allGoodsAdapter2: AllGoodsAdapter? = null

    private var goodsImageList: ArrayList<String> = ArrayList()
    private var goodsVideoList: List<String>? = null

    private var goodsBottomSheet: BottomSheetBehavior<LinearLayout>? = null
    private var goodsId2: Int? = null

    private var goodsName2: String? = null
    private var goodsCategory: String? = null

    private var guideFlag: Boolean = false
    private var isDetailLoaded: Boolean = false
    private var isAnswerLoaded: Boolean = false

    private var currentPage: Int = 0
    private var headViewGoods: View? = null

    /**vr视图点击事件*/
    fun onVrGoodsClick(v : View){
        when (v.id) {
            R.id.vr_answer_share_iv, R.id.vr_answer_one_iv -> {
                // Without a token, the action number is kept in loginAction before login starts.
                // With a token, the same number is dispatched at once.
                if (!BaseManager.hasToken()) {
                    loginAction = 2
                    startLoginForResult()
                } else
                    dispatchResult(2)
            }
            R.id.vr_answer_tv, R.id.vr_answer_two_iv -> {
                if (!BaseManager.hasToken()) {
                    loginAction = 1
                    startActivityForResult(Intent(this, LoginActivity::class.java), LOGIN_REQUEST_CODE)
                } else
                    dispatchResult(1)


            }
            R.id.vr_goods_follow_iv -> {
                if (!BaseManager.hasToken()) {
                    loginAction = 3
                    startLoginForResult()
                } else
                    dispatchResult(3)

            }
            R.id.vr_goods_share_iv, R.id.vr_goods_share_tv -> {
                // guideFlag chooses between the poster share dialog and a direct WeChat web-page
                // share.
                if (guideFlag)
                    // A missing goods id is passed as 0.
                    showGoodsSharePoster(goodsId2 ?: 0)
                else {
                    SharePoint.shareP(shopUniqueId, goodsId2, BaseManager.hasToken())
                    val headVrUrl = com.ralbetra.shop.util.SkipToVrWebUtil.buildVrWebUrl(shopUniqueId, goodsId2.toString(), "")
                    val title = "【$shopName】$goodsName2"
                    val desc = "3D实景展示，手机逛遍家居卖场！"
                    WXUtils(this).shareWebpageToSession(this, headVrUrl, title, desc, goodsCategory, "")
                }
            }
            // These shop views only hide the shop sheet. They never reopen it.
            R.id.vr_shop_cl, R.id.vr_shop_arrow_iv,R.id.vrShopCL -> {
                answerSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            }
            // These goods views only hide the goods sheet.
            R.id.vr_goods_cl,  R.id.vr_goods_arrow_iv, R.id.vrGoodsCL -> {
                goodsBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    /**替换商品列表*/
    private fun appendShopGoods(list: List<ShopGoodsDetailBean>) {
        headViewGoods?.findViewById<TextView>(R.id.vrGoodsShopMoreTV)?.visibility = View.VISIBLE
        val goodsBeans = allGoodsAdapter2?.data
        if (goodsBeans != null) {
            // Existing items are cleared first, so the list is replaced rather than extended.
            if (goodsBeans.size > 0)
                goodsBeans.clear()
            goodsBeans.addAll(list)
            allGoodsAdapter2?.notifyItemRangeChanged(0, goodsBeans.size)
        }
    }

    /**清空商品*/
    private fun clearShopGoods() {
        headViewGoods?.findViewById<TextView>(R.id.vrGoodsShopMoreTV)?.visibility = View.GONE
        val goodsBeans = allGoodsAdapter2?.data
        if (goodsBeans != null) {
            // The adapter is notified only if something was removed. Clearing an empty list
            // triggers no redraw.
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
        if (isShopBanner) {
            val images = ArrayList<String>()
            for (bean in mShopImageList) {
                images.add(bean.fileUrl)
            }

            val videos = ArrayList<String>()
            for (bean in mShopVideoList) {
                videos.add(bean.fileUrl)
            }

            //当前页码
            var currentPosition =
                if (isAuthorized) {
                    // When authorized, the pager index is lowered by one before it becomes the
                    // gallery position, so pager page 3 opens gallery item 2.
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
                    // Same shift as the shop banner, driven by isHeadGoodsOffset for the goods
                    // header pager.
                    headViewGoods!!.findViewById<ViewPager>(R.id.vrGoodsVP).currentItem - 1
                } else {
                    headViewGoods!!.findViewById<ViewPager>(R.id.vrGoodsVP).currentItem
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
        // The click is tracked before the poster request, so it is recorded even if loading fails.
        BuryPointUtils.trackClick(this, "分享页/导购分享", "9144", goodsId.toString(), "导购商品分享", "$shopName$goodsName2", "")
        requestPoster(3, goodsId.toString(), object : OnRequestPosterListener {
            override fun onPosterDataLoaded(bean: ShopInfoBean?, goodsBean: GoodsInfoBean?) {
                getNewShareDialog(this@WebActivity)?.setShareListener(object : PosterShareDialog.OnShareListener {
                    override fun onShareWeiXin() {
                        val url = SkipToVrWebUtil.getVrUrl(goodsBean!!.tagInfo!!.shopUniqueId!!, "$goodsId", "")
                        val title = """[${goodsBean.tagInfo?.goodsInfo?.goodsName}]手机实景逛店，来看看我喜欢的那一款吧！"""
                        val desc = "3D实景展示，手机逛遍家居卖场！"
                        val imgUrl = goodsBean.tagInfo?.tagImgUrl
                        // A uid of -1 adds no user parameters. Otherwise sid and tid both carry
                        // the uid, so uid 42 gives "&sid=42&tid=42".
                        val sid = if (BaseManager.userUId == -1)
                            ""
                        else "&sid=" + BaseManager.userUId + "&tid=" + BaseManager.userUId
                        val shopCode = getShareLink(this@WebActivity)
                        // The path uses the code from getShareLink, not the goods bean's shop id.
                        // For example:
                        // "/pages/vr_view/main?shopUniqueId=<code>&labelId=7&sid=42&tid=42".
                        val path = "/pages/vr_view/main?shopUniqueId=$shopCode&labelId=$goodsId$sid"
                        WXUtils(this@WebActivity).shareMiniProgramByUrl(this@WebActivity, url, title, desc, imgUrl, path)
                        SharePoint.shareP(goodsBean.tagInfo?.shopUniqueId, goodsId, true)
                    }

                    override fun onShareIM() {
                        // With a token, the goods position and bean are stored before result 4 is
                        // dispatched. Without one, index 4 is selected and the cancel dialog is
                        // shown instead.
                        if (BaseManager.hasToken()) {
                            setSelectedGoodsPosition(this@WebActivity, goodsId)
                            setGoodsInfoBean(this@WebActivity, goodsBean)
                            dispatchResult(4)
                        } else {
                            setSelectedIndex(4)
                            showCancelDialog(this@WebActivity)
                        }
                    }

                    override fun onShareMake() {
                        PosterActivity.startActivityForGoods(this@WebActivity, goodsId.toString())

                    }
                })
                getNewShareDialog(this@WebActivity)?.show()
            }

            override fun onPosterDataFailed() {

            }
        })
    }

    /**打开店铺页面*/
    fun openShopSheet(path: String = "",isAuth: Boolean) {

        this.isAuthorized = isAuth

        // Without a shop id the call does nothing, not even storing a sheet state.
        if (!TextUtils.isEmpty(shopUniqueId)) {
            // Views are built only on the first open. The sheet is then forced hidden so the check
            // below treats this first open like any later one.
            if (!hasInitShopSheet) {
                hasInitShopSheet = true
                initViews()

                answerSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            }

            // Data is requested only when the sheet is hidden. Calling this while the sheet is
            // already showing does not reload it.
            if (answerSheet?.state == BottomSheetBehavior.STATE_HIDDEN) {
                /**请求逻辑*/
                findViewById<FrameLayout>(R.id.shop_list_fl).visibility = View.VISIBLE
                // Peek height is 75% of the screen plus the status bar view's measured height plus
                // 45dp. For example, a 2000px screen with a 60px status bar at density 3 gives
                // 1500 + 60 + 135 = 1695px.
                answerSheet?.peekHeight = (ScreenUtil.getScreenHeight(this) * 0.75).toInt() + findViewById<StatusBarHeightView>(R.id.status_height).measuredHeight + ScreenUtil.dp2px(this, 45f)
                answerSheet?.state = BottomSheetBehavior.STATE_COLLAPSED

                //重置滑动视图滑动
                (findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).layoutManager as StaggeredGridLayoutManager).scrollToPositionWithOffset(0, 0)

                // The click is tracked only when the path is "auto".
                if(path=="auto"){
                    BuryPointUtils.trackClick(this, "店铺页/点击店铺详情", "9148", shopUniqueId, "", path)
                }
                // Location and shop id go out under code 10001. The goods list request follows
                // under 100222 with the reset page.
                presenter.sendJsonFlagged(10001,ParamsBuilder.create()
                    .addNumber("latitude", CommonUtils.lat)
                    .addNumber("longitude", CommonUtils.lon)
                    .addString("shopUniqueId",shopUniqueId)
                    .toJsonObject(), true)

                // Paging restarts at 1 on every open, before the first page is requested.
                currentPage = 1
                isDetailLoaded = true
                presenter.sendCodeWithText(100222, currentPage, shopUniqueId)


            }
        }
    }
}
