/*
 * Shows a paged list of shops loaded through VRPresenter, with pull-to-refresh, load-more, search,
 * and a footer of shop management entries for the single-shop case. initView wires the views and
 * sends the first request. The presenter answers through the IVRView callbacks:
 * getShopOverviewListSuccess, setCanLoadMore, refreshAndLoadComplete and the error views.
 * pageIndex, isRefresh and isSearch decide whether a page replaces or extends the adapter's list.
 * Footer clicks act on mShopId and mShopUniqueId, taken from the latest non-empty page; several of
 * them first ask the presenter for permission and open a web page from the matching callback.
 */
package com.ralbetra.park.business.ui.fragment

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
import com.ralbetra.park.business.data.bean.ShopBrowseDetailBean
import com.ralbetra.park.business.data.bean.ShopCountAuthorBean
import com.ralbetra.park.business.data.bean.SortGoodsBean
import com.ralbetra.park.business.data.bean.VRGoodsItem
import com.ralbetra.park.business.data.bean.VRGoodsListItem
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.data.bean.shopmanager.GuideTypeBean
import com.ralbetra.park.business.ui.adapter.ShopBrowseAdapter
import com.ralbetra.park.business.ui.coupon.CouponManagerActivity
import com.ralbetra.park.business.ui.marketing.MarketingActivity
import com.ralbetra.park.business.ui.shop.ShopSettingActivity
import com.ralbetra.park.business.utils.CommonUtils
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.foundation.AppRouter
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.FixEventRefreshLayout
import com.ralbetra.park.publicview.utils.NetWorkUtils
import com.ralbetra.park.publicview.wedget.ClearEditText
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.google.gson.JsonObject
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * The goods, shop, category and upload callbacks below have empty bodies, so those presenter
 * results change nothing on this screen.
 */
class ShopListFragment : BaseMvpFragment<VRPresenter>(), OnLoadMoreListener, VRContract.IVRView, MultipleStatusLayout.OnRefreshClick {
    override fun setGoodsData(dataList: MutableList<VRGoodsItem>) {
    }

    override fun setShopData(dataList: MutableList<VRShopItem>) {
    }

    override fun setShopsShowCategory(data: SortGoodsBean) {
    }

    override fun setVRGoodsListData(dataList: MutableList<VRGoodsListItem>) {
    }

    override fun uploadOrDismountGoodsSuccess(success: Boolean) {
    }

    private lateinit var loadMoreRecyclerView: LoadMoreRecyclerView
    /**
     * Page number, starting at 1. loadMore adds one, every refresh resets it to 1, and the
     * parameter getter also reads it.
     */
    private var pageIndex = 1
    /**
     * When true, the next successful page replaces the adapter's items; when false, it is appended
     * to them.
     */
    private var isRefresh: Boolean = true
    private lateinit var mAdapter: ShopBrowseAdapter
    private lateinit var mFooterView: View
    private lateinit var wyPtrClassicFrameLayout: WyPtrClassicFrameLayout
    private lateinit var multipleStatusLayout: MultipleStatusLayout
    /**
     * Root view, kept so the listeners can reach the search bar after initView returns.
     */
    private lateinit var mView: View

    /**
     * Read only by the parameter getter. getShopOverviewList reads the search bar text directly
     * instead.
     */
    private var searchText = "" // 搜索文本
    /**
     * Set by the search button and cleared by the next successful response, which empties the
     * adapter's list first.
     */
    private var isSearch = false // 是否搜索
    /**
     * Together with mShopUniqueId, copied from the first item of each non-empty page; the footer
     * actions and the web URLs are built from these two.
     */
    private var mShopId = 0
    private var mShopUniqueId = ""
    private var isFirstLoad = true
    /**
     * Points at the adapter's own list, so later clear and addAll calls on that list show up here
     * too.
     */
    private lateinit var mListShop: MutableList<ShopBrowseDetailBean>

    override fun registerPresenter(): Class<VRPresenter> {
        return VRPresenter::class.java
    }

    override fun getLayoutId(): Int = R.layout.business_fragment_shop_list

    /**
     * Order matters here. addFooter must run before setClickListener because mFooterView is
     * lateinit. The first request uses page 1 while isRefresh still holds its initial true.
     */
    override fun initView(view: View) {
        super.initView(view)
        mView = view
        wyPtrClassicFrameLayout = view.findViewById<FixEventRefreshLayout>(R.id.refreshContent)
        loadMoreRecyclerView = view.findViewById(R.id.star_service_list)
        multipleStatusLayout = view.findViewById(R.id.contentLayout)
        mAdapter = ShopBrowseAdapter(activity!!, ArrayList())
        loadMoreRecyclerView.setLayoutManager(LinearLayoutManager(activity))
        loadMoreRecyclerView.setAdapter(mAdapter)
        loadMoreRecyclerView.setOnLoadMoreListener(this)
        setListener()
        addFooter()
        getShopOverviewList(1)
        setClickListener(mFooterView)
    }

    private fun setListener() {
        // 刷新
        wyPtrClassicFrameLayout.setPtrHandler(object : PtrDefaultHandler() {
            // Pull-to-refresh resets paging but, unlike onRefresh, does not hide the list while
            // the request runs.
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pageIndex = 1
                isRefresh = true
                getShopOverviewList(pageIndex)
            }
        })

        // 联网失败 重新请求
        multipleStatusLayout.setOnRefreshClick(this)

        // 搜索点击
        mView.findViewById<TextView>(R.id.search_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Marks the request as a search, so the result replaces the list even when the
                // adapter already holds shops.
                isSearch = true
                val s = mView.findViewById<ClearEditText>(R.id.search_bar).text
                // A null text becomes an empty string. The trimmed text is stored and a full
                // refresh from page 1 follows.
                loadData((s ?: "").trim().toString())
            }
        })
    }

    /**
     * 获取店铺总览列表接口
     */
    private fun getShopOverviewList(pageNo: Int) {
        // Offline, this shows the no-network state and returns without calling the presenter.
        if (!NetWorkUtils.isNetworkAvailable()) {
            multipleStatusLayout.showNet()
            return
        }

        //传入参数
        val paramsBuilder = ParamsBuilder.create().addNumber("pageNo", pageNo).addNumber("pageSize", 10)
        val s = mView.findViewById<ClearEditText>(R.id.search_bar).text
        // The shop name is re-read from the search bar on every call, load-more included. For
        // example, "  abc " is sent as "abc".
        val jsonObject = paramsBuilder.addString("shopName", (s ?: "").trim().toString()).toJsonObject()

        // Tag 100 and the page number go to the presenter, which answers through the success or
        // error callbacks below.
        presenter.getShopOverviewList(100, jsonObject, true, pageNo)

    }

    /**
     * 更新界面数据
     *
     */
    fun loadData(searchText: String) {
        this.searchText = searchText
        onRefresh()
        loadMoreRecyclerView.scrollToPosition(0)
    }

    /**
     * Increments before requesting. After pages 1 and 2 have loaded, the next call asks for pageNo
     * 3 with isRefresh false, so its items are appended.
     */
    override fun loadMore() {
        pageIndex++
        isRefresh = false
        getShopOverviewList(pageIndex)
    }

    /**
     * Also serves as the retry action of MultipleStatusLayout and as the search path. The list
     * stays hidden until a successful response makes it visible again.
     */
    override fun onRefresh() {
        isFirstLoad = true
        hideEmptyView()
        pageIndex = 1
        isRefresh = true
        getShopOverviewList(pageIndex)
    }

    /**
     * Inflated without a parent, so width and height are set here explicitly before the view is
     * added as the list footer.
     */
    private fun addFooter() {
        mFooterView = layoutInflater.inflate(R.layout.business_shop_single_layout, null)
        mFooterView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        loadMoreRecyclerView.addFooterView(mFooterView)
    }

    override fun refreshAndLoadComplete() {
        wyPtrClassicFrameLayout.refreshComplete()
    }

    /**
     * The footer is changed only when more than one shop is listed. The management card is hidden
     * in that case, and the shop_single_tv text appears only when no further page exists.
     */
    override fun setCanLoadMore(canLoad: Boolean) {
        this.loadMoreRecyclerView.setHasLoadMore(canLoad)
        if (mAdapter.getData()!!.size > 1) {
            if (!canLoad) {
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

    /**
     * Hides the list as well as the status notice. getShopOverviewListSuccess shows the list
     * again.
     */
    override fun hideEmptyView() {
        multipleStatusLayout.hideNotify()
        loadMoreRecyclerView.visibility = View.GONE
    }

    /**
     * 参数
     */
    override val parameter: JsonObject get() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("pageNo", pageIndex)
        jsonObject.addProperty("pageSize", 10)
        jsonObject.addProperty("lat", CommonUtils.lat)
        jsonObject.addProperty("lon", CommonUtils.lon)
        jsonObject.addProperty("name", searchText)
        return jsonObject
    }

    /**
     * 获取店铺权限
     */
    override fun getShopCountAuthorSuccess(tag: Int, shopCountAuthorBean: ShopCountAuthorBean, showLoading: Boolean) {
        if (tag == 1001) { //店铺数据
            var url = ""
            val bundle = Bundle()
            if (shopCountAuthorBean.dataPurview) {
                url = BusinessConstant.ConfigUrl.SHOP_DATA + "$mShopUniqueId"
            } else {
                // Example: with mShopUniqueId "u1", the URL becomes APPLY_USER followed by
                // "shop/u1/" and the current token.
                val shopId = "shop/${mShopUniqueId}/${BaseManager.token}"
                url = BusinessConstant.ConfigUrl.APPLY_USER + shopId
                bundle.putString("apply_use", "apply_use")
            }
            bundle.putString("titleName", "")
            bundle.putString("URL", url)
            bundle.putString(com.ralbetra.shop.web.WebActivity.WEB_ID, mShopUniqueId)
            bundle.putInt("type", 1)
            bundle.putString("setStatusGreen", "setStatusGreen")
            AppRouter.openWeb(bundle, activity)
        }
        if (tag == 1003) { //商品排行
            var url = ""
            val bundle = Bundle()
            if (shopCountAuthorBean.dataPurview) {
                // The ranking page receives the shop through the shopUniqueId query parameter.
                url = BusinessConstant.ConfigUrl.GOODS_ORDER + "goods-rank?shopUniqueId=" + mShopUniqueId
                bundle.putString("titleName", "商品排行")
            } else {
                val shopId = "shop/$mShopUniqueId/${BaseManager.token}"
                url = BusinessConstant.ConfigUrl.APPLY_USER + shopId
                bundle.putString(com.ralbetra.shop.web.WebActivity.WEB_ID, mShopUniqueId)
                bundle.putInt("type", 1)
            }
            bundle.putString("URL", url)
            bundle.putString("setStatusGreen", "setStatusGreen")
            bundle.putString("hideRightTitle", "hideRightTitle")
            AppRouter.openWeb(bundle, activity)
        }
    }

    /**
     * 查询导购类型成功
     */
    override fun queryGuideTypeSuccess(guideTypeBean: GuideTypeBean) {
        if (guideTypeBean.guideType == 3) {
            val url = "${BusinessConstant.ConfigUrl.GUIDE_LIST}${mShopUniqueId}/${BaseManager.token}"
            val bundle = Bundle()
            bundle.putString("titleName", "导购管理")
            bundle.putString("URL", url)
            AppRouter.openWeb(bundle, activity)
        } else {
            ToastUtil.showSuccessToast("暂无管理权限!", activity!!)
        }
    }

    /**
     * Merges a page into the adapter's list and then sets the footer and the status layout. For
     * example, a refresh returning 10 shops replaces the list; a load-more returning 10 more
     * brings it to 20.
     */
    override fun getShopOverviewListSuccess(bean: ShopBrowseBean) {
        loadMoreRecyclerView.visibility = View.VISIBLE
        val data = mAdapter.getData()
        if (isSearch) {
            isSearch = false
            data?.clear()
            mAdapter.notifyDataSetChanged()
        }
        // The management card is hidden first, and shown again below only when the merged list
        // holds exactly one shop.
        mFooterView.findViewById<CardView>(R.id.card_single_ll).visibility = View.GONE
        val list = bean.list
        if (data != null && list != null && list.size > 0) {
            // This is the first item of this page, not of the whole list, so after a load-more the
            // ids refer to the first shop of the newest page.
            mShopId = list[0].shopId
            mShopUniqueId = list[0].shopUniqueId
            // An empty page skips this block entirely, so earlier items are kept.
            if (isRefresh && data.size > 0) {
                data.clear()
            }
            data.addAll(list)
            mListShop = data
            if (data.size == 1) {
                mFooterView.findViewById<CardView>(R.id.card_single_ll).visibility = View.VISIBLE
                mFooterView.findViewById<TextView>(R.id.shop_single_tv).visibility = View.GONE
            }
            mAdapter.notifyDataSetChanged()

        }
        // The empty state is decided from the whole merged list, not from this page alone.
        if (mAdapter.getData() != null && mAdapter.getData()!!.size == 0)
            multipleStatusLayout.showEmpty() else
            multipleStatusLayout.hideNotify()

        wyPtrClassicFrameLayout.refreshComplete()
    }

    /**
     * Shows the message with the success-style toast and ends any running pull-to-refresh.
     */
    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, activity!!)
        wyPtrClassicFrameLayout.refreshComplete()
    }

    /**
     * The parameter has the same name as the field, and the non-null assertion requires a footer
     * to be passed.
     */
    private fun setClickListener(mFooterView: View?) {
        mFooterView!!.findViewById<View>(R.id.tv_entry_vr).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {//VR全景
                // The VR entry acts only when exactly one shop is listed, and it passes
                // mShopUniqueId rather than the fetched item.
                if (mListShop != null && mListShop.size == 1) {
                    val shopDetailBean = mListShop[0]
                    SkipToVrWebUtil.toVrWebPage(activity!!, mShopUniqueId, "", "", true, "店铺主页")
                }
            }

        })

        mFooterView.findViewById<View>(R.id.tv_shop_setting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {//店铺设置
                val mIntent = Intent(activity, ShopSettingActivity::class.java)
                mIntent.putExtra("shopUniqueId", mShopUniqueId)
                startActivity(mIntent)
            }

        })

        mFooterView.findViewById<View>(R.id.tv_shop_count).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {//店铺数据
                val shopDetail = mListShop[0]
                // Sends tag 1001 with the numeric shop id as a string. The answer arrives in
                // getShopCountAuthorSuccess with the same tag.
                presenter.getShopCountAuthor(1001, mShopId.toString() + "", true)
            }

        })

        mFooterView.findViewById<View>(R.id.tv_shop_goods_order).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {//商品排行数据
                val shopDetail = mListShop[0]
                // Tag 1003 routes the permission answer to the goods-ranking branch of
                // getShopCountAuthorSuccess.
                presenter.getShopCountAuthor(1003, mShopId.toString() + "", true)
            }

        })

        mFooterView.findViewById<View>(R.id.tv_guide_manager).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {//导购
                // The answer arrives in queryGuideTypeSuccess, which decides from guideType
                // whether the page opens.
                presenter.queryGuideType(10001, mShopId.toString() + "", true)
            }

        })

        mFooterView.findViewById<View>(R.id.tv_order_manager).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {//订单管理
                // URL is ORDER_MANAGER followed by the shop's unique id, a slash and the current
                // token.
                val shopId = "${BusinessConstant.ConfigUrl.ORDER_MANAGER}$mShopUniqueId/${BaseManager.token}"
                val bundle = Bundle()
                bundle.putString("titleName", "订单管理")
                bundle.putString("URL", shopId)
                AppRouter.openWeb(bundle, activity)
            }
        })

        mFooterView.findViewById<View>(R.id.tv_shop_coupon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {//优惠券
                // The shop name comes from the first item of mListShop, which must have a non-null
                // name.
                CouponManagerActivity.startCouponManagerActivity(activity!!, mShopUniqueId, mListShop[0].shopName!!)
            }
        })

        mFooterView.findViewById<View>(R.id.tv_shop_push).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val mUserIntent = Intent(activity!!, MarketingActivity::class.java)
                // The unique id is passed under the extra key "shopId".
                mUserIntent.putExtra("shopId", mShopUniqueId)
                startActivity(mUserIntent)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
