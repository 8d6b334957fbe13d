/*
 * Lists a shop's goods in a two-column staggered grid with paging. Shop id and category id arrive
 * as arguments. loadData, the retry button and the load-more listener each set pageNo and
 * isRefreshing before calling presenter.requestGoods, and the contract lets the presenter read the
 * body back through buildRequestParams. Results reach showGoods, which replaces the list on a
 * refresh and appends on load-more. Tapping an item records a click event and asks the host
 * WebActivity to select that goods id.
 */
package com.ralbetra.shop.ui.fragment.vr

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.park.business.frame.BaseLazyLoadFragment
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter
import com.ralbetra.shop.view.StaggeredDividerItemDecoration
import com.ralbetra.shop.web.WebActivity
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_vr_goods_list.view.*

class VRGoodsListFragment : BaseLazyLoadFragment<VRGoodsListPresenter>(),
    VRGoodsListContract.IVRGoodsListView {


    companion object {

        const val SEARCH_TEXT_KEY = "vrGoodsListSearchText"
        const val SEARCH_TEXT_ID_KEY = "vrGoodsListSearchTextId"
        const val SEARCH_SHOP_ID_KEY = "vrGoodsListSearchShopId"

        /**
         * The shop id, text and category id are stored under separate keys, which onCreate reads
         * back.
         */
        fun newInstance(shopId:String,text: String, searchTextId: Int): VRGoodsListFragment {
            val goodsListFragment = VRGoodsListFragment()
            val bundle = Bundle()
            bundle.putString(SEARCH_TEXT_KEY, text)
            bundle.putInt(SEARCH_TEXT_ID_KEY, searchTextId)
            bundle.putString(SEARCH_SHOP_ID_KEY, shopId)
            goodsListFragment.arguments = bundle
            return goodsListFragment
        }
    }

    override fun registerPresenter(): Class<VRGoodsListPresenter> = VRGoodsListPresenter::class.java

    private var rootView: View? = null
    private var adapter: AllGoodsAdapter? = null
    // This flag decides whether showGoods clears the list and redraws it, or appends the new
    // items.
    private var isRefreshing = true
    private var isLoadMoreEnabled = true
    // Pages are 1-based. buildRequestParams sends the current value, so it must be updated before
    // each request.
    private var pageNo = 1
    private var searchText = ""
    private var categoryId = 0
    private var shopId = ""


    override fun getLayoutId(): Int = R.layout.fragment_vr_goods_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // When a key is missing, the text and shop id fall back to an empty string and the
            // category id to 0.
            searchText = bundle.getString(SEARCH_TEXT_KEY, "")
            categoryId = bundle.getInt(SEARCH_TEXT_ID_KEY, 0)
            shopId = bundle.getString(SEARCH_SHOP_ID_KEY,"")
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        rootView = view
        // The adapter starts with an empty mutable list, which showGoods later edits in place.
        adapter = AllGoodsAdapter(getActivity()!!, mutableListOf(), false)
        adapter?.hideLabel = true
        adapter?.setOnItemClick(object : AllGoodsAdapter.OnItemClick {
            override fun onItemClick(position: Int, uniqueId: String, goodsId: Long, shopName: String, goodsName: String, source: Int) {

                // The click is tracked with the goods id, name and unique id before the host is
                // asked to show the item.
                BuryPointUtils.trackClick(
                    getActivity()!!,
                    "店铺页/商品橱窗/商品点击",
                    "9153",
                    goodsId.toString(),
                    goodsName,
                    uniqueId
                )
                // the base class's host activity, not Fragment.getActivity()
                (activity as WebActivity).selectGoods(goodsId.toInt(),1)
            }
        })
        // GAP_HANDLING_NONE stops the layout manager from moving items between the two columns to
        // close gaps.
        var mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        view.goodsListLoadMoreRecyclerView.layoutManager = mLayoutManager
        view.goodsListLoadMoreRecyclerView.adapter = adapter
        // Removing the item animator means appended pages appear without insert animations.
        view.goodsListLoadMoreRecyclerView.itemAnimator = null
        view.goodsListLoadMoreRecyclerView.addItemDecoration(StaggeredDividerItemDecoration(getActivity()!!))
        view.goodsListLoadMoreRecyclerView.setNoLoadMoreHideView(false)
        view.goodsListLoadMoreRecyclerView.setNoLoadMoreHideViewFrist(true)
        (view.goodsListLoadMoreRecyclerView.getmLoadMoreView().getFooterView() as RelativeLayout).getChildAt(0).setBackgroundColor(0)
        // Load-more marks the next result as an append and advances the page, so after page 1 it
        // requests page 2.
        view.goodsListLoadMoreRecyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                isRefreshing = false
                isLoadMoreEnabled = false
                pageNo += 1
                presenter.requestGoods(isLoadMoreEnabled, pageNo)
            }
        })
        // Retry behaves like loadData: it resets to page 1 and replaces the list.
        view.goodsMultipleStatusLayout.setOnRefreshClick(object :MultipleStatusLayout.OnRefreshClick{
            override fun onRefresh() {
                isRefreshing = true
                isLoadMoreEnabled = true
                pageNo = 1
                presenter.requestGoods(isLoadMoreEnabled, pageNo)
            }
        })
    }

    // The first lazy load always starts from page 1, with replace semantics.
    override fun loadData() {
        isRefreshing = true
        isLoadMoreEnabled = true
        pageNo = 1
        presenter.requestGoods(isLoadMoreEnabled, pageNo)
    }

    // lastLength is captured before any clear. With 10 items shown and 10 arriving on load-more,
    // the insert is reported at positions 10 through 19. On a refresh the list is cleared and
    // fully redrawn. Results are dropped if the adapter has not been created.
    override fun showGoods(dataList: List<ShopGoodsDetailBean>) {
        val data = adapter?.getData()
        if (data != null) {
            val lastLength = data.size
            if (isRefreshing && data.size > 0){
                data.clear()
            }
            data.addAll(dataList)
            if (isRefreshing) adapter?.notifyDataSetChanged() else adapter?.notifyItemRangeInserted(lastLength, dataList.size)
        }
    }

    override fun showToast(message: String?) {
        ToastUtil.showSuccessToast(message, getActivity()!!)
    }

    override fun setHasLoadMore(hasLoadMore: Boolean) {
        // This is a no-op until initView has stored rootView.
        rootView?.findViewById<LoadMoreRecyclerView>(R.id.goodsListLoadMoreRecyclerView)?.setHasLoadMore(hasLoadMore)
    }

    override fun onLoadComplete() {
    }

    // The page size is fixed at 10, so a page holds at most 10 items. The shop and category come
    // from the arguments read in onCreate.
    override fun buildRequestParams(): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("pageNo", pageNo)
        jsonObject.addProperty("pageSize", 10)
        jsonObject.addProperty("depositFirst", true)
        jsonObject.addProperty("shopUniqueId", shopId)
        jsonObject.addProperty("showCategoryId",categoryId)
        return jsonObject
    }

    override fun showLoading2() {
        rootView?.goodsMultipleStatusLayout?.showEmpty()
    }

    // hideNotify removes the status overlay so the grid shows through.
    override fun showContent() {
        rootView?.goodsMultipleStatusLayout?.hideNotify()
    }

    override fun showEmpty() {
        rootView?.goodsMultipleStatusLayout?.showEmpty()
    }

    override fun showError() {
        rootView?.goodsMultipleStatusLayout?.showFail()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
