/*
 * Shows a paged two-column staggered grid of goods for either a category or a keyword search.
 * Callers set the filter fields and call requestGoods, which packs them into a GoodsRequestBean,
 * converts it to a JsonObject and hands it to the presenter's searchShopGoods; the reply comes
 * back through showResult or showError. showResult appends a page when requestType is 0 and
 * replaces the list for any other value. loadMore and the retry button both re-send the stored
 * filter fields as append requests. initData has to run initRecyclerView before initListeners,
 * because the item-click listener is attached to the adapter that initRecyclerView creates.
 */
package com.ralbetra.shop.ui.classify

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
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
import com.ralbetra.shop.data.bean.ShopGoodsBean
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter
import com.ralbetra.shop.ui.search.SearchActivity
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.fragment_all.*

class AllGoodsFragment : BaseMvpFragment<ClassifyPersenter>(), OnLoadMoreListener, ClassifyContract.IClassifyView {

    var categoryId: Int = 0
    var sortType: Int = 1
    var pageNum: Int = 1
    var pageSize: Int = 10
    var storeType: Int = 0
    var sceneLabelIds: MutableList<Int> = mutableListOf()
    var styleLabelIds: MutableList<Int> = mutableListOf()
    // Overwritten on every requestGoods call, and loadMore and retry send it back, so later pages
    // keep the same search term.
    var keyWord: String = ""
    var sourceTag: String = ""
    var sourceType: Int = 1//1-类目  2-搜索

    // Created empty in initRecyclerView and passed to the adapter; showResult edits the list
    // through adapter.getData().
    private  var goodsList: MutableList<ShopGoodsDetailBean> ?= null
    private  var adapter: AllGoodsAdapter ?= null
    var origin: String = ""
    // The total count from the latest response; loadMore compares it with the loaded item count,
    // but only when hosted in SearchActivity.
    private var total : Int = 0
    var scrollTopListener: onScollTopClick? = null
    // Becomes true only when page 1 comes back empty, and resets to false as soon as any page has
    // items.
    var noData : Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_all
    }

    override fun registerPresenter(): Class<ClassifyPersenter> = ClassifyPersenter::class.java

    override fun initData() {
        super.initData()
        initRecyclerView()
        initListeners()
    }

    // data is cast to ShopGoodsBean without a type check. The footer depends on page size against
    // a fixed 10: for example, page 1 with 3 items hides the load-more view entirely, page 1 with
    // 7 items shows the no-more footer, and 10 items keeps load-more enabled.
    override fun showResult(requestType: Int, data: Any?) {
        if (null != data) {
            var bean = data as ShopGoodsBean
            var dataList = bean.list
            total = bean.total
            //相关推荐开启，则展示相关推荐的布局
            if (bean.similarRecommendFlag == 0) {
                layout_search_advice.visibility = View.GONE
            } else {
                layout_search_advice.visibility = View.VISIBLE
            }
            val list = adapter?.getData()
            if (dataList.isNotEmpty()) {
                noData = false
                // requestType 0 is what loadMore and retry send, so their rows are appended; any
                // other value clears the list first, as for a new filter.
                if (requestType != 0) {
                   list?.clear()
                }
                list?.addAll(dataList)
                adapter?.notifyDataSetChanged()

                if (dataList.size < 10) {
                    //第一页总共不满10个
                    if (pageNum == 1 && dataList.size < 5) {
                        rv_all?.setNoLoadMoreHideView(true)
                        rv_all?.setHasLoadMore(false)
                    } else {
                        showNoMoreFooter()
                    }
                } else {
                    rv_all?.setHasLoadMore(true)
                }
                contentLayout.hideNotify()
            } else {
                //第一页没数据
                if (pageNum == 1) {
                    contentLayout.showEmpty()
                    noData = true
                } else {
                    if (requestType == 0) {
                        showNoMoreFooter()
                    } else {
                        list?.clear()
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        // Runs even when data is null, so the loading indicator is always dismissed.
        hideLoading()
    }

    fun isNoData(): Boolean {
        return noData
    }

    // Turns off load-more and keeps the footer visible as a "no more" marker, then tints the
    // footer's first child.
    private fun showNoMoreFooter() {
        rv_all?.setNoLoadMoreHideView(false)
        rv_all?.setNoLoadMoreHideViewFrist(true)
        rv_all?.setHasLoadMore(false)
        val footerView = rv_all?.getmLoadMoreView()?.footerView as RelativeLayout
        footerView?.getChildAt(0)?.setBackgroundColor(context?.resources!!.getColor(R.color.color_F5F5F5))
    }

    override fun showError(requestType: Int, message: String?) {
        hideLoading()
    }

    // Needs a non-null activity. Setting itemAnimator to null turns off the change animations that
    // the full notifyDataSetChanged calls in showResult would otherwise trigger.
    private fun  initRecyclerView() {
        goodsList = ArrayList()
        rv_all.setOnLoadMoreListener(this)
        var layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)//列表
        rv_all.layoutManager = layoutManager
        adapter = AllGoodsAdapter(activity!!, goodsList!!, true)
        rv_all.adapter = adapter
        rv_all.itemAnimator = null
        adapter!!.notifyDataSetChanged()
    }

    // In SearchActivity, once the loaded count equals total, it only shows the footer and sends no
    // request.
    override fun loadMore() {
        //有分页 并且已经是最后一页
        if (null != adapter && null != adapter?.getData()) {
           if (adapter?.getData()?.size == total && activity is SearchActivity) {
                showNoMoreFooter()
                return
            }
        }
        // pageNum moves forward before the request. A failed request leaves it advanced.
        pageNum += 1
        requestGoods(categoryId, sortType, pageNum, pageSize, storeType, sceneLabelIds, styleLabelIds, requestType = 0, keyWord = keyWord)
    }

    // The pageNum parameter shadows the field, so this method never changes this.pageNum; only
    // keyWord, origin and sourceType are stored. With an empty keyWord, loadByGeo is "2", origin
    // is "category", sourceType is 1 and the user's city code is sent. With a keyword such as
    // "sofa", loadByGeo is "1", origin is "search", sourceType is 2 and the city code is null.
    fun requestGoods(categoryId: Int, sortType: Int, pageNum: Int, pageSize: Int, storeType: Int, sceneLabelIds: List<Int>, styleLabelIds: List<Int>, requestType: Int, keyWord: String="") {
        showLoading()
        if (!NetWorkUtils.isNetworkAvailable()) {
            contentLayout?.showNet()
            return
        }

        this.keyWord = keyWord
        var loadByGeo =  if (TextUtils.isEmpty(keyWord)) "2" else "1"
        if (TextUtils.isEmpty(keyWord)) {
            origin = "category"
            sourceType = 1
        } else {
            origin = "search"
            sourceType = 2
        }
        var params:GoodsRequestBean =  GoodsRequestBean(CommonUtils.getLatitude(), CommonUtils.getLongitude(), categoryId, sortType, pageNum, pageSize, sceneLabelIds, storeType, styleLabelIds, keyWord, sourceType, sourceTag, if (loadByGeo == "2") BaseManager.userCityCode else null, loadByGeo)
        // The bean goes through Gson and back into a JsonObject because searchShopGoods takes a
        // JsonObject.
        val json = GsonUtils.toJson(params)
        val parser = JsonParser()
        val asJsonObject = parser.parse(json).asJsonObject
        presenter?.searchShopGoods(requestType, asJsonObject, true)
    }

    @SuppressLint("UseRequireInsteadOfGet", "CheckResult")
    private fun initListeners() {
        //商品点击
        adapter?.setOnItemClick (object : AllGoodsAdapter.OnItemClick {
            // typeId is passed along only when openType is 0; any other openType sends an empty
            // string in its place.
            override fun onItemClick(position: Int, uniqueId: String, typeId: Long, shopName: String, goodsName: String, openType: Int) {
                if(openType == 0){
                    SkipToVrWebUtil.toVrWebPage(activity!!,
                            uniqueId,"${typeId}","", BaseManager.hasToken(),shopName)
                }else{
                    SkipToVrWebUtil.toVrWebPage(activity!!,
                            uniqueId,"","", BaseManager.hasToken(),shopName)
                }
                // origin here holds whatever the latest requestGoods set, so the click is tagged
                // as category or search.
                BuryPointUtils.trackClick(activity!!, "APP列表/商品点击", "8827", uniqueId, "all", shopName + goodsName, origin)
                var map = HashMap<String, String>()
                map.put("uniqueId", uniqueId)
                map.put("action", "all")
                map.put("shopName", shopName + goodsName)
                map.put("mOrgin", origin)
                UMengEventUtils.sendEvent(activity!!, "um0095", map)
            }
        })
        //监听滚动
        rv_all?.let {
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // canScrollVertically(-1) is true when the list is not at its top. It is
                    // checked only when the scroll state changes, not on every pixel scrolled.
                    if (rv_all.canScrollVertically(-1)) {
                        iv_all_top.visibility = View.VISIBLE
                    } else {
                        iv_all_top.visibility = View.GONE
                    }
                }
            })
        }

        //置顶
        iv_all_top.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //滚动到第一项
                ((rv_all?.layoutManager) as StaggeredGridLayoutManager).scrollToPositionWithOffset(0, 0)
                iv_all_top.visibility = View.GONE
                scrollTopListener?.onScrollTop()
                BuryPointUtils.trackClick(activity!!, "APP列表/置顶", "8826", "", "goods商品列表", "all", origin)
                var map = HashMap<String, String>()
                map.put("action", "全部列表置顶")
                UMengEventUtils.sendEvent(activity!!, "um0048", map)
            }
        })
        // The no-network state set by requestGoods is cleared through this retry.
        contentLayout.setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                // Retry reuses the current pageNum as an append request, so it repeats the page
                // that failed.
                requestGoods(categoryId, sortType, pageNum, pageSize, storeType, sceneLabelIds, styleLabelIds, requestType = 0, keyWord = keyWord)
            }
        })
    }

    // The host sets scrollTopListener to learn when the back-to-top button was used; it is called
    // after the list has been scrolled.
    interface onScollTopClick {
        fun onScrollTop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val MODE_ONE: Int = 1

        const val MODE_TWO: Int = 2
    }
}
