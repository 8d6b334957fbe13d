/*
 * Shows a paged list of shops for either category browsing or a keyword search, with data fetched
 * through a presenter. requestGoods packs the filter fields and the current location into a
 * request bean, turns it into a JsonObject and passes it to the presenter. showResult receives the
 * ShopBean, either replaces or appends the adapter data, and decides whether load-more stays on.
 * loadMore moves pageNum forward and requests again with requestType 0. initData must run before
 * any result arrives, because the adapter is created there.
 */
package com.ralbetra.shop.ui.classify

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.publicview.utils.NetWorkUtils
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.GoodsRequestBean
import com.ralbetra.shop.data.bean.ShopBean
import com.ralbetra.shop.data.bean.ShopDetailBean
import com.ralbetra.shop.ui.adapter.ShopAdapter
import com.ralbetra.shop.ui.search.SearchActivity
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.fragment_shop.*

class ShopFragment : BaseMvpFragment<ClassifyPersenter>(), OnLoadMoreListener, ClassifyContract.IClassifyView {


    // Tells the base fragment which presenter class to create; calls through presenter go to this
    // type.
    override fun registerPresenter(): Class<ClassifyPersenter> {
        return ClassifyPersenter::class.java
    }

    //排序类型
    var orderType: Int = 1

    //当前页码
    var pageNum: Int = 1

    //每页展示个数
    var pageSize: Int = 10

    //种类id
    var categoryId: Int = 0

    //搜索关键词

    var keyWord = ""

    //场景
    var sceneLabelIds: MutableList<Int> = mutableListOf()

    //风格
    var styleLabelIds = mutableListOf<Int>()

    // Passed unchanged into every request bean.
    var storeType = 0

    // Set true only when page 1 comes back empty, and cleared by any non-empty list; hasNoData
    // reads it.
    var noData = false

    // Copied into every request bean.
    var origin: String = ""

    companion object {

        //分类数据
        const val CATEGORY_TYPE = 1

        //搜索数据
        const val SEARCH_TYPE = 2

    }

    // Item count reported by the last ShopBean; loadMore compares the adapter size with it.
    private var total = 0

    /**
     * 源名称 用于埋点
     */
    var sourceName = ""

    /**
     * 1 分类 2 搜索
     */
    var searchType = CATEGORY_TYPE

    // Created in initRecyclerView and handed to ShopAdapter.
    private var shopList: MutableList<ShopDetailBean>? = null
    private var shopAdapter: ShopAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_shop
    }

    override fun initData() {
        super.initData()
        initRecyclerView()
        initListeners()
    }

    /**
     * 请求商店列表
     */
    fun requestGoods(
        categoryId: Int,
        orderType: Int,
        pageNum: Int,
        pageSize: Int,
        storeType: Int,
        sceneLabels: MutableList<Int>,
        styleLabels: MutableList<Int>,
        requestType: Int,
        keyWord: String = ""
    ) {
        showLoading()
        // When offline, the network-error state is shown and nothing is sent.
        if (!NetWorkUtils.isNetworkAvailable()) {
            contentLayout?.showNet()
            return
        }
        // This local string shadows the field and uses the reverse numbers: an empty keyWord sets
        // the field to CATEGORY_TYPE (1) but the string to "2", and a keyword gives field 2 and
        // string "1".
        val searchType: String

        if (TextUtils.isEmpty(keyWord)) {
            this.sourceName = "category"
            this.searchType = CATEGORY_TYPE
            searchType = "2"
        } else {
            this.sourceName = "search"
            this.searchType = SEARCH_TYPE
            searchType = "1"
        }
        // The user's city code is sent only for category requests ("2"); searches send null.
        val shopReq = GoodsRequestBean(
            CommonUtils.getLatitude(),
            CommonUtils.getLongitude(),
            categoryId, orderType, pageNum, pageSize, sceneLabels,
            storeType, styleLabels, keyWord,
            this.searchType,
            origin,
            if (searchType == "2") BaseManager.userCityCode else null,
            searchType
        )
        // Kept so that refresh and loadMore repeat the same search.
        this.keyWord = keyWord
        // The bean is serialized with Gson and parsed back, so the presenter receives a
        // JsonObject.
        val shopJson = GsonUtils.toJson(shopReq)
        val jsonElement =
            JsonParser().parse(shopJson)
        val localBasePar = jsonElement.asJsonObject
        // requestType is passed through; in showResult a non-zero value makes the new list replace
        // the current data.
        presenter.searchShops(requestType, localBasePar, true)
    }


    // The adapter is null until this runs, so the safe calls in showResult would skip the list
    // update.
    private fun initRecyclerView() {
        shopList = ArrayList<ShopDetailBean>()
        rv_shop.setOnLoadMoreListener(this)
        val layoutManager = LinearLayoutManager(activity)
        rv_shop.layoutManager =
            layoutManager
        // activity!! throws if the fragment is not attached.
        shopAdapter = ShopAdapter(activity!!, shopList!!)
        rv_shop.adapter = shopAdapter
    }


    private fun initListeners() {

        // A tap records the click with both tracking tools, then opens the shop's web page by
        // uniqueId.
        shopAdapter?.setOnItemClick(object : ShopAdapter.OnItemClick {
            override fun onItemSelected(position: Int, uniqueId: String, shopName: String) {
                BuryPointUtils.trackClick(
                    activity!!, "",
                    "8827",
                    uniqueId,
                    "",
                    shopName,
                    sourceName
                )
                val param = HashMap<String, String>()
                param["uniqueId"] = uniqueId
                param["action"] = ""
                param["shopName"] = shopName
                param["mOrgin"] = sourceName
                UMengEventUtils.sendEvent(activity!!, "", param)

                // Tells the web page whether a login token exists.
                SkipToVrWebUtil.toVrWebPage(
                    activity as Context, uniqueId, "", "", BaseManager.hasToken(),
                    shopName, 0
                )
            }
        })

        rv_shop?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                //取出处于第一个条目的一个索引
                val firstVisibleItemPosition =
                    (rv_shop?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                // The check runs only when the scroll state changes; the button shows once the
                // first row has scrolled away (position 1 or more).
                if (firstVisibleItemPosition >= 1) {
                    iv_shop_top.visibility = View.VISIBLE
                } else {
                    iv_shop_top.visibility = View.GONE
                }
            }

        })


        iv_shop_top.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                (rv_shop.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0) //第二个为偏移量
                // Hidden at once instead of waiting for the next scroll-state change.
                iv_shop_top.visibility = View.GONE

                // This tracking event is sent only in category mode.
                if (searchType == CATEGORY_TYPE) {
                    BuryPointUtils.trackClick(
                        activity!!,
                        "",
                        "8826",
                        "",
                        "",
                        "",
                        sourceName
                    )
                }
                val param = HashMap<String, String>()
                param["action"] = ""
                UMengEventUtils.sendEvent(activity!!, "", param)
                // Lets the host react to the jump to the top; nothing happens when no listener is
                // set.
                scrollTopListener?.onScrollTop()
            }

        })

        contentLayout.setOnRefreshClick(object :
            MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                // Repeats the last request with the current pageNum and requestType 0, so
                // showResult adds the result to the data already shown.
                requestGoods(
                    categoryId,
                    this@ShopFragment.orderType,
                    this@ShopFragment.pageNum,
                    pageSize,
                    storeType,
                    sceneLabelIds,
                    styleLabelIds,
                    0,
                    keyWord
                )
            }

        })
    }

    // A null result skips every list change and only hides the loading view.
    override fun showResult(requestType: Int, result: Any?) {
        result?.let {
            val shopBean = result as ShopBean
            total = shopBean.total

            if (shopBean.similarRecommendFlag == 0) {            //0;不展示
                layout_search_advice.visibility = View.GONE
            } else {        //非0;展示
                layout_search_advice.visibility = View.VISIBLE
            }
            val list = shopBean.list
            val data = shopAdapter?.getData()
            if (list.isNotEmpty()) {
                noData = false
                // With requestType 1 the old items are cleared first; with 0 the page is appended,
                // e.g. 10 shown plus 10 new gives 20.
                if (requestType != 0 && data != null) {
                    data.clear()
                }
                data?.addAll(list)
                shopAdapter?.notifyDataSetChanged()
                // The limit of 10 is fixed and does not follow pageSize. Page 1 with 3 items hides
                // the footer and stops load-more; page 2 with 7 shows the "no more" footer; 10 or
                // more keeps load-more on.
                if (list.size < 10) {
                    if (pageNum == 1 && list.size < 5) {
                        rv_shop?.setNoLoadMoreHideView(true)
                        rv_shop?.setHasLoadMore(false)
                    } else {        //显示没有更多数据
                        showNoMoreView()
                    }

                } else {
                    rv_shop?.setHasLoadMore(true)
                }
                contentLayout.hideNotify()
            } else {
                // An empty page 1 shows the empty state. An empty later page shows the "no more"
                // footer when it is a load-more (0); any other request type empties the list.
                if (pageNum == 1) {
                    contentLayout.showEmpty()
                    noData = true
                } else {
                    if (requestType == 0) {
                        showNoMoreView()
                    } else {
                        data?.clear()
                        shopAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        // Runs on every path, including a null result.
        hideLoading()
    }

    fun hasNoData(): Boolean {
        return noData
    }

    /**
     * 显示没有更多数据
     */
    private fun showNoMoreView() {

        //设置显示footer view
        rv_shop?.setNoLoadMoreHideView(false)
        // Together with the line above, this makes the footer visible in its "no more data" form
        // before load-more is turned off.
        rv_shop?.setNoLoadMoreHideViewFrist(true)
        rv_shop?.setHasLoadMore(false)

        // Only the footer's first child gets the grey background.
        val footerView =
            rv_shop?.getmLoadMoreView()?.footerView as RelativeLayout
        if (footerView != null) {
            //设置footview背景色
            footerView.getChildAt(0)
                ?.setBackgroundColor(context?.resources!!.getColor(R.color.color_F5F5F5))
        }
    }

    // Errors only hide the loading view; the list and pageNum stay as they are.
    override fun showError(requestType: Int, result: String?) {
        hideLoading()
    }

    override fun loadMore() {
        // Only inside SearchActivity: when the adapter already holds total items (e.g. 23 of 23),
        // the footer is shown and no request is made.
        if (shopAdapter?.getData() != null && shopAdapter?.getData()!!.size == total && activity is SearchActivity) {
            showNoMoreView()
            return
        }
        // The page number goes up before the request and is not lowered if the request fails.
        pageNum++
        requestGoods(
            categoryId,
            this.orderType,
            pageNum,
            pageSize,
            storeType,
            sceneLabelIds,
            styleLabelIds,
            0,
            keyWord
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Set by the host to learn when the back-to-top button is tapped.
    var scrollTopListener: onScollTopClick? = null

    interface onScollTopClick {
        fun onScrollTop()
    }
}
