/*
 * Shows a paged, searchable list of shops and, when exactly one shop is loaded, a footer card of
 * shortcuts for managing it. initView wires pull-to-refresh, load-more, item clicks, search and
 * the footer, then asks the presenter for page 1. The presenter reads `parameter` for each request
 * and reports back through setShopData, setCanLoadMore and the status methods. pageIndex and
 * isRefresh are shared by the request paths: refreshing returns to page 1 and replaces the list,
 * while loading more appends the next page. Some footer buttons first ask the presenter for
 * permission and finish in getShopCountAuthorSuccess or queryGuideTypeSuccess.
 */
package com.ralbetra.park.business.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.lib.refresh.WyPtrClassicFrameLayout
import com.ralbetra.park.business.R
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.data.bean.ShopBrowseBean
import com.ralbetra.park.business.data.bean.ShopCountAuthorBean
import com.ralbetra.park.business.data.bean.SortGoodsBean
import com.ralbetra.park.business.data.bean.VRGoodsItem
import com.ralbetra.park.business.data.bean.VRGoodsListItem
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.data.bean.shopmanager.GuideTypeBean
import com.ralbetra.park.business.ui.adapter.VRShopAdapter
import com.ralbetra.park.business.ui.coupon.CouponManagerActivity
import com.ralbetra.park.business.ui.marketing.MarketingActivity
import com.ralbetra.park.business.ui.shop.ShopManagerActivity
import com.ralbetra.park.business.ui.shop.ShopSettingActivity
import com.ralbetra.park.business.utils.CommonUtils
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.foundation.AppRouter
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.wedget.ClearEditText
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.google.gson.JsonObject

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

class VRShopFragment : BaseMvpFragment<VRPresenter>(), OnLoadMoreListener, VRContract.IVRView,
        MultipleStatusLayout.OnRefreshClick {

    /**
     * 1-based page number sent as pageNo. Refresh paths reset it to 1 and loadMore increments it.
     */
    private var pageIndex = 1
    /**
     * Tells setShopData whether to clear the list before appending. Refresh paths set it to true
     * and loadMore sets it to false.
     */
    private var isRefresh: Boolean = true
    private lateinit var wyPtrClassicFrameLayout: WyPtrClassicFrameLayout
    private lateinit var loadMoreRecyclerView: LoadMoreRecyclerView
    private lateinit var adapter: VRShopAdapter
    private lateinit var mFooterView: View
    /**
     * After setShopData runs this is the adapter's own list, so later clears and appends show up
     * here too. Any click handler that reads it before the first successful load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mListShop: List<VRShopItem>
    private lateinit var mView: View
    private lateinit var multipleStatusLayout: MultipleStatusLayout
    /**
     * Current search query, sent as "name" with every request. It persists across refresh and
     * load-more until the next search replaces it.
     */
    private var searchText = ""

    override fun getLayoutId(): Int {
        return R.layout.business_fragment_vr_shop
    }

    override fun initView(view: View) {
        super.initView(view)
        this.mView = view
        wyPtrClassicFrameLayout = view.findViewById(R.id.refreshContent)
        loadMoreRecyclerView = view.findViewById(R.id.star_service_list)
        multipleStatusLayout = view.findViewById(R.id.contentLayout)
        // The adapter starts with an empty list, which setShopData fills in place.
        adapter = VRShopAdapter(activity!!, ArrayList())
        loadMoreRecyclerView.layoutManager = LinearLayoutManager(activity)
        loadMoreRecyclerView.adapter = adapter
        loadMoreRecyclerView.setOnLoadMoreListener(this)
        // Pull-to-refresh resets paging like onRefresh but does not call hideEmptyView, so the
        // list stays visible while new data loads.
        wyPtrClassicFrameLayout.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pageIndex = 1
                isRefresh = true
                presenter.getShopData(false, pageIndex)
            }

        })
        multipleStatusLayout.setOnRefreshClick(this)
        adapter.setClickListener(object : VRShopAdapter.OnItemClick {
            override fun onClick(position: Int, uniqueId: String, shopName: String) {
                // With one shop, tapping it opens its web page directly. With several, it opens
                // ShopManagerActivity with the shop's id, name and shopId as a string.
                if (mListShop.size == 1) {
                    SkipToVrWebUtil.toVrWebPage(activity as Context, uniqueId, "", "", BaseManager.hasToken(),shopName)
                }
                if (mListShop.size > 1) {
                    val intent = Intent(activity,
                            ShopManagerActivity::class.java)
                    intent.putExtra("shopUniqueId", uniqueId)
                    intent.putExtra("shopName", shopName)
                    intent.putExtra("shopId", mListShop[position].shopId.toString() + "")
                    startActivity(intent)
                }
            }

        })
        // The footer must be inflated before setClickListener(mFooterView) and before any data
        // callback, because those touch the lateinit mFooterView.
        addFooter()
        mView.findViewById<TextView>(R.id.search_text).setOnClickListener {
            val searchEdit = mView.findViewById<ClearEditText>(R.id.search_bar)
            // Searches with the trimmed text from the search bar and restarts at page 1.
            loadData(searchEdit.text.toString().trim())
        }
        presenter.getShopData(true, pageIndex)
        setClickListener(mFooterView)
    }

    /**
     * Stores the query, restarts at page 1 through onRefresh, and scrolls to the top so the first
     * results are in view.
     */
    fun loadData(searchText: String) {
        this.searchText = searchText
        onRefresh()
        loadMoreRecyclerView.scrollToPosition(0)
    }

    override fun registerPresenter(): Class<VRPresenter> {
        return VRPresenter::class.java
    }

    /**
     * Increments before the request so `parameter` reads the next page. For example, after page 1
     * it asks for pageNo 2.
     */
    override fun loadMore() {
        pageIndex++
        isRefresh = false
        presenter.getShopData(false, pageIndex)
    }

    /**
     * Hides the status view and the list. setShopData makes the list visible again when results
     * arrive.
     */
    override fun onRefresh() {
        hideEmptyView()
        pageIndex = 1
        isRefresh = true
        presenter.getShopData(true, pageIndex)
    }

    override fun getShopOverviewListSuccess(shopBrowseBean: ShopBrowseBean) {

    }

    /**
     * On refresh the list is cleared before the new items are appended. For example, 10 items
     * followed by a load-more of 10 gives 20, and a refresh returning 3 leaves 3. Nothing happens
     * if the adapter has no list.
     */
    override fun setShopData(dataList: MutableList<VRShopItem>) {
        loadMoreRecyclerView.visibility = View.VISIBLE
        val data = adapter.getData()
        if (data != null) {
            if (isRefresh) {
                if (data.size > 0) {
                    data.clear()
                }
            }
            data.addAll(dataList)
            mListShop = data
            adapter.notifyDataSetChanged()

            // The count is taken after merging, so the shortcut card appears only when the whole
            // list holds exactly one shop.
            if (data.size == 1) {
                mFooterView.findViewById<CardView>(R.id.card_single_ll).visibility = View.VISIBLE
                mFooterView.findViewById<TextView>(R.id.shop_single_tv).visibility = View.GONE
            }
        }
    }

    override fun setGoodsData(dataList: MutableList<VRGoodsItem>) {

    }

    private fun addFooter() {
        // The view is inflated with no parent, so it gets no layout params from the XML. They are
        // set here so the footer spans the list's width.
        mFooterView = layoutInflater.inflate(R.layout.business_shop_single_layout, null)
        mFooterView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        loadMoreRecyclerView.addFooterView(mFooterView)

    }

    override fun setShopsShowCategory(data: SortGoodsBean) {

    }

    override fun refreshAndLoadComplete() {
        wyPtrClassicFrameLayout.refreshComplete()
    }

    override fun setCanLoadMore(canLoadMore: Boolean) {
        loadMoreRecyclerView.setHasLoadMore(canLoadMore)
        // Only applies when more than one shop is loaded: the card is hidden either way, and the
        // text shows only once there are no more pages. With one shop or none, the footer is left
        // as setShopData set it.
        if (adapter.getData()?.size!! > 1) {
            if (!canLoadMore) {
                mFooterView.findViewById<CardView>(R.id.card_single_ll).visibility = View.GONE
                mFooterView.findViewById<TextView>(R.id.shop_single_tv).visibility = View.VISIBLE
            } else {
                mFooterView.findViewById<CardView>(R.id.card_single_ll).visibility = View.GONE
                mFooterView.findViewById<TextView>(R.id.shop_single_tv).visibility = View.GONE
            }
        }
    }

    override fun showEmptyView() {
        multipleStatusLayout.showEmpty()
    }

    override fun showErrorView() {
        multipleStatusLayout.showFail()
    }

    override fun showNoNetView() {
        multipleStatusLayout.showNet()
    }

    override fun hideEmptyView() {
        multipleStatusLayout.hideNotify()
        // Hiding the status view also hides the list until setShopData shows it again.
        loadMoreRecyclerView.visibility = View.GONE
    }

    /**
     * Built fresh on each read from the current pageIndex, searchText and CommonUtils coordinates,
     * with a fixed page size of 10. shopUniqueId comes from the hosting activity's intent.
     */
    override val parameter: JsonObject get() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("pageNo", pageIndex)
        jsonObject.addProperty("pageSize", 10)
        jsonObject.addProperty("lat", CommonUtils.lat)
        jsonObject.addProperty("lon", CommonUtils.lon)
        jsonObject.addProperty("name", searchText)
        jsonObject.addProperty("shopUniqueId", activity?.intent?.getStringExtra("shopUniqueId"))
        return jsonObject
    }

    override fun setVRGoodsListData(dataList: MutableList<VRGoodsListItem>) {

    }

    override fun uploadOrDismountGoodsSuccess(isSuccess: Boolean) {

    }

    /**
     * Every handler here except the VR entry reads mListShop[0] without checking the size.
     * Together they rely on a successful load having filled the list, as the card is only made
     * visible for a single shop.
     */
    private fun setClickListener(mFooterView: View?) {
        mFooterView!!.findViewById<View>(R.id.tv_entry_vr).setOnClickListener {
            // The VR entry acts only when exactly one shop is loaded.
            if (mListShop.size == 1) {
                val vrShopItem = mListShop[0]

                SkipToVrWebUtil.toVrWebPage(activity!!, vrShopItem.uniqueId!!, "", "", true
                        , "店铺主页")
            }
        }
        mFooterView.findViewById<View>(R.id.tv_shop_setting).setOnClickListener {
            val intent = Intent(activity,
                    ShopSettingActivity::class.java)
            intent.putExtra("shopUniqueId", (mListShop[0].uniqueId))
            startActivity(intent)
        }

        mFooterView.findViewById<View>(R.id.tv_shop_count).setOnClickListener {
            val vrShopItem = mListShop[0]
            // 1001 is the type that getShopCountAuthorSuccess branches on to open the shop data
            // page.
            presenter.getShopCountAuthor(1001, vrShopItem.shopId!! .toString() + "", true)
        }

        mFooterView.findViewById<View>(R.id.tv_shop_goods_order).setOnClickListener {
            val vrShopItem = mListShop[0]
            presenter.getShopCountAuthor(1003, vrShopItem.shopId!! .toString() + "", true)
        }

        mFooterView.findViewById<View>(R.id.tv_guide_manager).setOnClickListener {
            // The result arrives in queryGuideTypeSuccess.
            presenter.queryGuideType(10001, mListShop[0].shopId!! .toString() + "",
                    true)
        }

        mFooterView.findViewById<View>(R.id.tv_order_manager).setOnClickListener {
            // The URL is ORDER_MANAGER followed by the shop's uniqueId, "/" and the current token.
            val mUrl = (BusinessConstant.ConfigUrl.ORDER_MANAGER + mListShop[0].uniqueId
                    + "/" + BaseManager.token)

            val webBundle = Bundle()
            webBundle.putString("titleName", "订单管理")
            webBundle.putString("URL", mUrl)
            AppRouter.openWeb(webBundle, activity)
        }

        mFooterView.findViewById<View>(R.id.tv_shop_coupon).setOnClickListener {
            CouponManagerActivity.startCouponManagerActivity(activity!!, mListShop[0].uniqueId!!, mListShop[0].shopName!!)
        }

        mFooterView.findViewById<View>(R.id.tv_shop_push).setOnClickListener {
            val intent = Intent(activity!!, MarketingActivity::class.java)
            intent.putExtra("shopId", mListShop[0].uniqueId)
            startActivity(intent)
        }
    }

    /**
     * dataPurview picks between the real page and the apply page for each type. Any type other
     * than 1001 or 1003 does nothing.
     */
    override fun getShopCountAuthorSuccess(mUrlType: Int, shopCountAuthorBean: ShopCountAuthorBean, mIsShow: Boolean) {
        // 1001: shop data page, or the apply page without data permission
        if (mUrlType == 1001) {
            var mUrl = String()
            val webBundle = Bundle()
            if (shopCountAuthorBean.dataPurview) {
                mUrl = BusinessConstant.ConfigUrl.SHOP_DATA + mListShop[0].uniqueId
            } else {
                mUrl = BusinessConstant.ConfigUrl.APPLY_USER + "shop/" + mListShop[0].uniqueId +
                        "/" + BaseManager.token
                // This extra marks the apply page. The data-page branch does not set it.
                webBundle.putString("apply_use", "apply_use")
            }
            webBundle.putString("titleName", "")
            webBundle.putString("URL", mUrl)
            webBundle.putString(com.ralbetra.shop.web.WebActivity.WEB_ID, mListShop[0].uniqueId)
            webBundle.putInt("type", 1)
            webBundle.putString("setStatusGreen", "setStatusGreen")
            AppRouter.openWeb(webBundle, activity)
        }

        // 1003: goods ranking page, or the apply page without data permission
        if (mUrlType == 1003) {
            var mUrl = String()
            val webBundle = Bundle()
            if (shopCountAuthorBean.dataPurview) {
                mUrl = BusinessConstant.ConfigUrl.GOODS_ORDER +
                        "goods-rank?shopUniqueId=" + mListShop[0].uniqueId
                // Only the ranking branch sets a title. The apply branch instead passes WEB_ID and
                // type 1, as the 1001 case does for every page.
                webBundle.putString("titleName", "商品排行")
            } else {
                mUrl = BusinessConstant.ConfigUrl.APPLY_USER + "shop/" + mListShop[0].uniqueId +
                        "/" + BaseManager.token
                webBundle.putString(com.ralbetra.shop.web.WebActivity.WEB_ID, mListShop[0].uniqueId)
                webBundle.putInt("type", 1)
            }
            webBundle.putString("URL", mUrl)
            webBundle.putString("setStatusGreen", "setStatusGreen")
            webBundle.putString("hideRightTitle", "hideRightTitle")
            AppRouter.openWeb(webBundle, activity)
        }
    }

    override fun queryGuideTypeSuccess(guideTypeBean: GuideTypeBean) {
        // Only guideType 3 opens guide management. Any other value shows a toast instead.
        if (guideTypeBean.guideType == 3) {
            val url = (BusinessConstant.ConfigUrl.GUIDE_LIST
                    + mListShop[0].uniqueId + "/" + BaseManager.token)

            val bundle = Bundle()
            bundle.putString("titleName", "导购管理")
            bundle.putString("URL", url)
            AppRouter.openWeb(bundle, activity)
        } else {
            ToastUtil.showSuccessToast("暂无管理权限!", activity!!)
        }
    }

    override fun showErrorView(msg: String?) {
        // The presenter's error message is shown as a toast rather than through the status layout.
        ToastUtil.showSuccessToast(msg, activity!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
