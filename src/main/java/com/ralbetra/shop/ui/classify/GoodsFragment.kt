/*
 * Shows a paged list of goods, fetched either by category or by keyword through ClassifyPersenter.
 * requestGoods stores the keyword, picks the query mode, turns a GoodsRequestBean into a JSON
 * object and passes it to the presenter. The presenter answers through showResult or showError.
 * Fields such as pageNum, sortType and keyWord hold the current query, so loadMore and the retry
 * button can repeat it. initData must run before any result arrives, because it creates the
 * adapter whose list showResult fills.
 */
package com.ralbetra.shop.ui.classify

import android.text.TextUtils
import android.view.View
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
import com.ralbetra.shop.data.bean.GoodsBean
import com.ralbetra.shop.data.bean.GoodsDetailBean
import com.ralbetra.shop.data.bean.GoodsRequestBean
import com.ralbetra.shop.ui.adapter.GoodsAdapter
import com.ralbetra.shop.ui.search.SearchActivity
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.fragment_goods.*

class GoodsFragment: BaseMvpFragment<ClassifyPersenter>(), OnLoadMoreListener, ClassifyContract.IClassifyView {


    // searchType holds one of these values, and requestGoods also sends that value in the request
    // body.
    companion object {
        const val TYPE_CATEGORY = 1 //按照品类搜索
        const val TYPE_SEARCH = 2 //按照关键字搜索
    }

    override fun registerPresenter(): Class<ClassifyPersenter> {
        return ClassifyPersenter::class.java
    }

    var sortType = 1
    var pageNum = 1
    var pageSize = 10
    var orderType = 0
    var storeType = 0
    var keyWord = ""
    var sceneLabelIds = mutableListOf<Int>()
    var styleLabelIds = mutableListOf<Int>()
    var origin = ""
    var categoryId = 0
    var searchType = TYPE_CATEGORY //按照品类是1，按照关键字是2
    // Set to true only when page one comes back empty; hasNoResult reports it to callers.
    var noResult = false
    private var goodsList: MutableList<GoodsDetailBean>? = null
    private var goodsAdapter: GoodsAdapter? = null
    // Item count from the last response; loadMore compares the adapter's size with it to stop
    // paging.
    private var total = 0

    // Lets the host react after the user taps the back-to-top button.
    interface onScollTopClick {
        fun onScrollTop()
    }

    var scrollTopClick:onScollTopClick? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods
    }

    // A requestType of 0 appends the page, and any other value replaces the list. Of these
    // arguments only keyWord is saved on the fragment, so loadMore and the retry button rebuild
    // the query from the fields.
    fun requestGoods(
        orderType: Int,
        sortType: Int,
        pageNum: Int,
        pageSize: Int,
        storeType: Int,
        sceneLabelIds: List<Int>,
        styleLabelIds: List<Int>,
        requestType: Int, //0 loadMore 1刷新或者新赋值
        keyWord: String = ""
    ) {
        showLoading()
        //网络有异常
        if (!NetWorkUtils.isNetworkAvailable()) {
            // Without a network the error view is shown and the presenter is never called.
            contentLayout?.showNet()
            return
        }
        this.keyWord = keyWord
        val queryType: String
        // An empty keyword means category browsing: origin "category", searchType 1, queryType
        // "2". Any keyword switches to search: origin "search", searchType 2, queryType "1". The
        // origin value is later sent with the analytics events.
        if (TextUtils.isEmpty(keyWord)) {
            origin = "category"
            searchType = TYPE_CATEGORY
            queryType = "2"
        } else {
            origin = "search"
            searchType = TYPE_SEARCH
            queryType = "1"
        }
        // Only category queries carry the user's city code; keyword queries send null in that
        // slot.
        val goodsRequestBody =
            GoodsRequestBean(
                CommonUtils.getLatitude(),
                CommonUtils.getLongitude(),
                orderType,
                sortType,
                pageNum,
                pageSize,
                sceneLabelIds,
                storeType,
                styleLabelIds,
                keyWord,
                searchType,
                categoryId.toString(),
                if (queryType == "2") BaseManager.userCityCode else null,
                queryType
            )

        // The bean is written to a JSON string and parsed back, because presenter.searchGoods
        // takes a JsonObject.
        val res = GsonUtils.toJson(goodsRequestBody)
        val jsonParser = JsonParser()
        val jsonElement = jsonParser.parse(res)
        val jsonObject = jsonElement.asJsonObject
        presenter.searchGoods(requestType, jsonObject, true)
    }

    override fun initData() {
        super.initData()
        initRecyclerView()
        initListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initRecyclerView() {
        goodsList = ArrayList()
        rv_goods.setOnLoadMoreListener(this)
        val mLayoutManager = LinearLayoutManager(activity)
        rv_goods.setLayoutManager(mLayoutManager)
        goodsAdapter = GoodsAdapter(activity!!, goodsList!!)
        rv_goods.setAdapter(goodsAdapter)
    }


    private fun initListeners() {
        goodsAdapter?.apply {
            // Tapping an item opens the VR web page for its uniqueId and shop. The click is then
            // logged to both analytics tools, together with the current origin.
            setOnItemClickListener2 { position, uniqueId, shopId, shopName, goodsName ->
                SkipToVrWebUtil.toVrWebPage(
                    activity!!, uniqueId, shopId.toString() + "",
                    "", BaseManager.hasToken(), shopName
                )
                // 埋点
                BuryPointUtils.trackClick(
                    activity!!,
                    "APP列表/商品点击",
                    "8827",
                    uniqueId,
                    "goods商品列表",
                    shopName + goodsName,
                    origin
                )
                val map =
                    HashMap<String, String?>()
                map.put("uniqueId", uniqueId)
                map.put("action", "goods商品列表")
                map.put("shopName", shopName + goodsName)
                map.put("mOrgin", origin)
                UMengEventUtils.sendEvent(activity!!, "um0095", map)
            }
        }

        rv_goods?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager =
                    rv_goods?.layoutManager
                val linearManager = layoutManager as LinearLayoutManager
                val firstVisibleItemPosition =
                    linearManager.findFirstVisibleItemPosition()
                // The button appears once the first item has scrolled out of view (first visible
                // index of 1 or more). It hides again when the top item is back in view.
                if (firstVisibleItemPosition >= 1) {
                    iv_top.visibility = View.VISIBLE
                } else {
                    iv_top.visibility = View.GONE
                }
            }
        })
        // Jumps to the top with no animation, hides the button, logs the event and then notifies
        // scrollTopClick.
        iv_top.setOnClickListener {
            val layoutManager = rv_goods.getLayoutManager()
            val linearManager = layoutManager as LinearLayoutManager
            linearManager.scrollToPositionWithOffset(0, 0)
            iv_top.visibility = View.GONE
            // 埋点
            BuryPointUtils.trackClick(
                activity!!,
                "APP列表/置顶", "8826", "", "goods商品列表",
                "商品列表置顶", origin
            )
            val map =
                HashMap<String, String>()
            map.put("action", "商品列表置顶")
            UMengEventUtils.sendEvent(activity!!, "um0048", map)
            scrollTopClick?.onScrollTop()
        }
        contentLayout.setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            // Retry repeats the current query with requestType 0, so any results are appended to
            // the list already shown, and pageNum stays unchanged.
            override fun onRefresh() = requestGoods(
                orderType, sortType, pageNum, pageSize, storeType,
                sceneLabelIds, styleLabelIds, 0,keyWord
            )
        })
    }

    // A null result skips every update, but the loading view is still hidden.
    override fun showResult(requestType: Int, result: Any?) {
        result?.let {
            val temp = result as GoodsBean
            val goodsListRes = temp.list
            total = temp.total
            // The suggestion layout follows similarRecommendFlag alone, whether or not the page
            // holds any goods.
            if (temp.similarRecommendFlag == 0) {
                //没有推荐结果
                layout_search_advice.visibility = View.GONE
            } else {
                layout_search_advice.visibility = View.VISIBLE
            }
            var list = goodsAdapter?.getData()
            if (goodsListRes != null && goodsListRes.isNotEmpty()) {
                noResult = false
                // 结果不为空的情况
                if (requestType != 0) {
                    // 重新刷新时清除list重新开始加载
                    list?.clear()

                }
                list?.addAll(goodsListRes)
                goodsAdapter?.notifyDataSetChanged()
                // 到底判断
                if (goodsListRes.size < 10) {
                    if (pageNum == 1 && goodsListRes.size < 5) {
                        //第一页不到5个，不显示加载更多
                        rv_goods?.setNoLoadMoreHideView(true)
                        rv_goods?.setHasLoadMore(false)
                    } else {
                        showNoMore()
                    }
                } else {
                    rv_goods?.setHasLoadMore(true)
                }
                contentLayout.hideNotify()
            } else {

                // Empty page: on page 1 the empty view is shown and noResult is set. On later
                // pages, loadMore shows the no-more state, while a refresh clears the list.
                if (pageNum == 1) {

                    contentLayout.showEmpty()
                    noResult = true
                } else {
                    if (requestType == 0) {
                        //加载更多没有数据
                        showNoMore()
                    } else {
                        list?.clear()
                        goodsAdapter?.notifyDataSetChanged()
                    }

                }
            }
        }
        hideLoading()
    }

    fun hasNoResult(): Boolean {
        return noResult
    }

    // Stops further loading, passing false to setNoLoadMoreHideView where the short-first-page
    // branch passes true.
    private fun showNoMore() {
        rv_goods?.setNoLoadMoreHideView(false)
        rv_goods?.setNoLoadMoreHideViewFrist(true)
        rv_goods?.setHasLoadMore(false)
    }

    // An error only hides the loading view; the list, pageNum and footer state stay as they were.
    override fun showError(requestType: Int, message: String?) {
        hideLoading()
    }

    override fun loadMore() {
        // Only inside SearchActivity: if the adapter already holds total items (for example 23 of
        // 23), no request is sent.
        if (goodsAdapter?.getData()!=null&&goodsAdapter?.getData()!!.size == total && activity is SearchActivity){
            showNoMore()
            return
        }
        // pageNum is raised before the request and is not lowered again if the request fails.
        pageNum++
        requestGoods(orderType, sortType, pageNum, pageSize, storeType, sceneLabelIds, styleLabelIds, 0,keyWord)
    }
}
