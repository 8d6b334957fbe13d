package com.ralbetra.shop.web

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.ShareCMSBean
import com.ralbetra.shop.data.bean.ShopGoodsBean
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.data.bean.VRConfigBean
import com.ralbetra.shop.data.bean.VRListCategoryBean
import com.ralbetra.shop.data.bean.vr.CouponListForCBean
import com.ralbetra.shop.data.bean.vr.VrGoodsDetailsBean
import com.ralbetra.shop.data.bean.vr.VrShopDetailBean
import com.ralbetra.shop.ui.adapter.VrAnswerAdapter
import com.ralbetra.shop.ui.adapter.VrFloatAnswerAdapter
import com.ralbetra.shop.util.TextHandleUtils
import com.google.gson.JsonObject

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {

    companion object {
        const val EXTRA_URL = "URL"

        /**
         * REQUEST_CODE_1 to REQUEST_CODE_5 share their values with the 10001–10005 result codes in
         * showResult.
         */
        const val REQUEST_CODE_1 = 10001

        const val REQUEST_CODE_2 = 10002

        const val REQUEST_CODE_3 = 10003

        const val REQUEST_CODE_4 = 10004

        const val REQUEST_CODE_5 = 10005

        const val LOGIN_REQUEST_CODE = 111
    }

    /**
     * A value of 0 selects the numeric-id request in loadShopDetail.
     */
    private var currentIndex = 0

    private var extraString: String? = null
    private var currentShopId: String? = null
    private var currentPhone: String? = null
    private var goodsId = 0
    private var currentPage = 0
    private var pageUrl: String? = null

    private fun loadShopDetail() {
        try {
            // Nothing is requested without a login token or with a blank shop id.
            if (BaseManager.hasToken() && !VerifyUtils.isBlank(currentShopId)) {
                if (currentIndex == 0) {
                    // With currentIndex 0 the shop id must parse as a Long; a non-numeric id such
                    // as "A12" throws here, is logged in the catch, and no request is sent.
                    presenter.setTimestamp(java.lang.Long.parseLong(currentShopId))
                } else {
                    // Any other currentIndex sends the id unparsed, as a "shopUniqueId" string.
                    val params = JsonObject()
                    params.addProperty("shopUniqueId", currentShopId)
                    presenter.sendPayload(params)
                }
            }
        } catch (e: NumberFormatException) {
            Log.e(TAG, e.message)
        }
    }

    override fun showLoading() {
        findViewById<LinearLayout>(R.id.web_loading).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<LinearLayout>(R.id.web_loading).visibility = View.GONE
    }

    private var posterShareDialog: PosterShareDialog? = null

    private var posterShareDialog2: PosterShareDialog? = null

    private var isAnswerLoaded: Boolean = false

    /**
     * collected tracks the shop state (results 10002/10003). collected2 tracks the goods state
     * (results 4005/4006).
     */
    private var collected = false

    private var collected2 = false

    private var goodsListView: View? = null

    private lateinit var floatAnswerAdapter: VrFloatAnswerAdapter

    private lateinit var vrGoodsDetailsBean: VrGoodsDetailsBean

    private lateinit var shopDetailBean: VrShopDetailBean

    private var commonDialogBuilder: CommonDialog.Builder? = null

    private var commonDialogBuilder2: CommonDialog.Builder? = null

    private var couponButton: TextView? = null

    private var closeImageView: ImageView? = null

    /**
     * Each code expects its own result type, and the casts below assume the presenter pairs them
     * correctly.
     */
    override fun showResult(what: Int, result: Any?) {
        when (what) {
            201 -> {
                bindShopInfo(result as ShopInfoBean)
            }
            202 -> {
                fillPosterView(result as GoodsInfoBean)
            }
            1009 -> {
                BaseManager.isPhoneAuthorization = true
            }
            3000 -> {
                showCouponList(result as CouponListForCBean)
            }
            3001 -> {
                couponButton?.visibility = View.GONE
                closeImageView?.visibility = View.VISIBLE
                ToastUtil.showLongSuccessToast("恭喜领取成功，可在我的页面查看", this)
                showPhoneAuthMsg(5)
            }
            4000 -> {
                result?.let {
                    val shopList = it as List<ShopGoodsDetailBean>

                    // Load-more is turned off before the list is handled, so this list is treated
                    // as a single page.
                    findViewById<LoadMoreRecyclerView>(R.id.goodsLoadMoreRecyclerView).setHasLoadMore(false)

                    if (shopList.isNotEmpty()) {
                        appendShopGoods(shopList)
                    } else {
                        clearShopGoods()
                    }

                } ?: run {
                    clearShopGoods()
                }

                // Loading is hidden for empty, null and non-empty results alike.
                hideLoading()
            }
            4001 -> {
                findViewById<RelativeLayout>(R.id.rl_flow_answer_parent).visibility = View.VISIBLE
                vrGoodsDetailsBean = result as VrGoodsDetailsBean
                // Requires guideFlag and goodsInfo.goodsId to be non-null. When guideFlag is true,
                // both the answer layout and the category introduce block are hidden.
                if (vrGoodsDetailsBean.guideFlag!!) {
                    findViewById<RelativeLayout>(R.id.rl_answer_layout).visibility = View.GONE
                    categoryView?.findViewById<View>(R.id.layout_goods_introduce)?.visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.rl_answer_layout).visibility = View.VISIBLE
                    categoryView?.findViewById<View>(R.id.layout_goods_introduce)?.visibility = View.VISIBLE
                }
                // goodsId is stored before the detail request so later calls see the current
                // goods.
                goodsId = vrGoodsDetailsBean?.goodsInfo?.goodsId!!
                renderGoodsDetails(vrGoodsDetailsBean)
                requestGoodsOrShopDetail(vrGoodsDetailsBean?.goodsInfo?.goodsId!!, "")
            }
            4005 -> {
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
                shopDetailBean = result as VrShopDetailBean
                bindShopDetail(shopDetailBean)
            }
            10002 -> {
                // The toggle flips the local flag on every 10002 result, so the icon follows the
                // number of responses rather than a state read back from the server.
                if (collected) {
                    findViewById<ImageView>(R.id.iv_collection).setImageResource(R.mipmap.vr_optimize_collection)
                    collected = false
                    findViewById<TextView>(R.id.tv_shop_collection).text = "收藏"
                } else {
                    findViewById<ImageView>(R.id.iv_collection).setImageResource(R.mipmap.vr_optimize_collection_select)
                    collected = true
                    findViewById<TextView>(R.id.tv_shop_collection).text = "已收藏"
                    // For 10002 the phone prompt appears only when collecting. For 10003 it
                    // appears on both collect and uncollect.
                    showPhoneAuthMsg(2)
                }
            }
            10003 -> {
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
                // floatAnswerAdapter is lateinit and must be set up before a 10004 result arrives.
                floatAnswerAdapter?.data?.clear()
                // Only the floating list is capped. With 8 questions it shows the first 5, while
                // both grids below get all 8.
                if (list.size > 5) {
                    floatAnswerAdapter?.data?.addAll(list.subList(0, 5))
                } else {
                    floatAnswerAdapter?.data?.addAll(list)
                }
                floatAnswerAdapter.notifyDataSetChanged()

                // The grids are rebuilt only for views that already exist, with a new adapter on
                // every result.
                if (goodsListView != null) {
                    val answerAdapter = VrAnswerAdapter(this, list)
                    val manager = GridLayoutManager(this, 2)
                    val view = goodsListView?.findViewById<View>(R.id.rv_answer)!!
                    val vrAnswerAdapter = view as RecyclerView
                    vrAnswerAdapter.layoutManager = manager
                    vrAnswerAdapter.adapter = answerAdapter
                    answerAdapter.onItemClick = object : VrAnswerAdapter.OnItemClick {
                        override fun onItemClick(content: String) {
                            sendQuestion(1, content)
                        }
                    } // 设置回调，获取问题文字
                }
                if (categoryView != null) {
                    val categoryAnswerAdapter = VrAnswerAdapter(this, list)
                    val categoryManager = GridLayoutManager(this, 2)
                    val view = categoryView?.findViewById<View>(R.id.rv_answer)!!
                    val categoryAnswerView = view as RecyclerView
                    categoryAnswerView.layoutManager = categoryManager
                    categoryAnswerView.adapter = categoryAnswerAdapter
                    categoryAnswerAdapter.onItemClick = object : VrAnswerAdapter.OnItemClick {
                        override fun onItemClick(content: String) {
                            sendQuestion(1, content)
                        }
                    } // 设置回调，获取问题文字
                }
            }
            10005 -> {
                ToastUtil.showToast("您的问题已发送给导购！", this)
            }
            10009 -> {
                shopItemList = result as ArrayList<VRShopItem>
                showShopSelectPopup()
            }
            88988 -> {
                if (result != null) {
                    val versionBean = result as VRConfigBean
                    // A null latestVersion counts as false.
                    if (versionBean.latestVersion == true) {
                        autoOpenGoodsSheet()
                        autoOpenConsoleSheet()
                    }
                }
            }
            100222 -> {
                result?.let {
                    val goodsBean = it as ShopGoodsBean
                    // More pages remain while currentPage differs from pages. For example, page 2
                    // of 3 keeps load-more on and page 3 of 3 turns it off.
                    findViewById<LoadMoreRecyclerView>(R.id.shopLoadMoreRecyclerView).setHasLoadMore(currentPage != goodsBean.pages)
                    goodsBean.list?.let {
                        if (it.isNotEmpty()) {
                            goodsListView?.findViewById<TextView>(R.id.vrShopShopMoreTV)?.visibility = View.VISIBLE
                            appendGoods(it)
                        } else {
                            // An empty first page hides the "more" label. An empty later page
                            // keeps the label and only stops loading.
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
                    // The dialog is created once and then reused.
                    if (posterShareDialog == null) {
                        posterShareDialog = PosterShareDialog(this)
                        posterShareDialog?.setWebShare(true)
                        posterShareDialog?.builder()
                    }
                    // The title is replaced only when shareDesc or pageTitle is non-empty, so
                    // otherwise the previous title remains. The image and URL are always reset.
                    if (!TextUtils.isEmpty(shareCMSBean.shareDesc)) {
                        posterShareDialog?.setTitle(shareCMSBean.shareDesc ?: "")
                    } else if (!TextUtils.isEmpty(shareCMSBean.pageTitle)) {
                        posterShareDialog?.setTitle(shareCMSBean.pageTitle ?: "")
                    }
                    posterShareDialog?.setImg(shareCMSBean.previewImgUrl ?: "")
                    // The shared link comes from pageUrl, not from the CMS result.
                    posterShareDialog?.setUrl(TextHandleUtils.normalizeCmsUrl(pageUrl))
                    posterShareDialog?.setCMSUrl(true)
                    posterShareDialog?.show()
                }

            }
        }
    }

    override fun showMessage(what: Int, result: String?) {
        when (what) {
            // REQUEST_CODE_2 equals 10002, so a failed shop-collection toggle shows a toast. Codes
            // not listed here show nothing.
            201, 202, REQUEST_CODE_2 -> {
                ToastUtil.showSuccessToast(result, this)
            }
            1009, 3000, 3001, 505050 -> {
                ToastUtil.showSuccessToast(result, this)
            }
            4000 -> {
                ToastUtil.showSuccessToast(result, this)
                // Failure also resets the goods status layout and hides loading so the spinner
                // does not stay visible.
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

    private var currentUrl: String? = null

    private var shopItemList: ArrayList<VRShopItem>? = null

    private var categoryView: View? = null

    /**
     * Returns currentPhone, or an empty string when it is null.
     */
    fun getShopName(): String {
        return currentPhone ?: ""
    }

    /**
     * True only when currentUrl is non-null and non-empty.
     */
    fun hasPageTitle(): Boolean {
        return !TextUtils.isEmpty(currentUrl)
    }
}
