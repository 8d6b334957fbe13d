/*
 * Shows the user's browsing history of goods in a header list above a two-column grid of shop
 * goods, both loaded through UserPresenter. Each request passes a request code, and results come
 * back by the same code to showUserData on success or showMessage on failure. initView builds the
 * header first, then the grid, then starts both loads and wires up editing and item clicks. Visit
 * results become GoodsWrapperBean rows in goodsWrapperList, which is cleared on first load and on
 * refresh but kept on load more, so pages add up. The hosting TraceActivity switches edit mode,
 * which shows the delete bar and lets the user select rows.
 */
package com.ralbetra.shop.ui.user

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.wedget.FixEventRefreshLayout
import com.ralbetra.park.publicview.utils.NetWorkUtils
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.GoodsBean
import com.ralbetra.shop.data.bean.GoodsWrapperBean
import com.ralbetra.shop.data.bean.ShopGoodsBean
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter
import com.ralbetra.shop.ui.adapter.GoodsVisitAdapter
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * Implements UserContract.IUserView, so the presenter reports every result back through
 * showUserData and showMessage.
 */
class GoodsVisitFragment : BaseMvpFragment<UserPresenter>(), UserContract.IUserView {
    override fun registerPresenter(): Class<UserPresenter> = UserPresenter::class.java

    /**
     * Adapter for the visited-goods list inside the header view, built in initHeaderView over
     * goodsWrapperList.
     */
    private lateinit var mAdapter: GoodsVisitAdapter
    private lateinit var mHeaderView: View
    private lateinit var mNotifyLayout: MultipleStatusLayout
    /**
     * Rows built by refreshGoodsList: type 1 rows are date placeholders made from createTime, and
     * type 0 rows are goods made from goodsName.
     */
    private val goodsWrapperList = arrayListOf<GoodsWrapperBean>()
    private lateinit var mShopBean: GoodsBean
    /**
     * Page sent with visit requests: set to 1 on first load and refresh, raised on load more, and
     * lowered again if load more fails.
     */
    private var pageIndex = 1

    private var allGoodsAdapter: AllGoodsAdapter? = null
    /**
     * Starting data for the grid adapter; later results are put into the adapter's own data list.
     */
    private var shopGoodsList: ArrayList<ShopGoodsDetailBean> = arrayListOf()

    private lateinit var mView: View

    companion object {
        /**
         * Each code is both the request id passed to the presenter and the branch key in
         * showUserData and showMessage.
         */
        const val REQUEST_GOODS_LIST = 100001
        const val REQUEST_DELETE = 100002
        const val REQUEST_LOAD_MORE = 100003
        const val REQUEST_REFRESH = 100004
        const val REQUEST_SHOP_GOODS = 100005
    }

    /**
     * Applies a successful result to the header list or the grid, chosen by the request code given
     * when the call was made.
     */
    override fun showUserData(code: Int, data: Any?) {
        when (code) {
            REQUEST_GOODS_LIST -> {
                mNotifyLayout.hideNotify()
                mNotifyLayout.visibility = View.GONE
                // A non-empty list rebuilds the rows from scratch; an empty list clears the
                // adapter and shows the showXing(true) state in the header.
                mShopBean = data as GoodsBean
                if (mShopBean != null) {
                    if (!mShopBean.list.isNullOrEmpty()) {
                        goodsWrapperList.clear()
                        refreshGoodsList()
                    } else {
                        mAdapter.getData()?.clear()
                        mAdapter.notifyDataSetChanged()
                        mNotifyLayout.showXing(true)
                        mNotifyLayout.visibility = View.VISIBLE
                    }
                } else {
                    mNotifyLayout.showXing(true)
                    mNotifyLayout.visibility = View.VISIBLE
                }
                // When the visit list ends up empty, the grid scrolls back to the top so the
                // header with its status view can be seen.
                if (mAdapter.getData()?.size!! == 0) {
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.scrollToPosition(0)
                }
                if (mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).visibility == View.INVISIBLE) {
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).visibility = View.VISIBLE
                }
            }
            REQUEST_REFRESH -> {
                mNotifyLayout.hideNotify()
                mNotifyLayout.visibility = View.GONE
                mShopBean = data as GoodsBean
                // Ends the pull-to-refresh animation before the new data is applied.
                mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
                if (mShopBean != null) {
                    if (!mShopBean.list.isNullOrEmpty()) {
                        goodsWrapperList.clear()
                        refreshGoodsList()
                    } else {
                        mAdapter.getData()?.clear()
                        mAdapter.notifyDataSetChanged()
                        mNotifyLayout.showXing(true)
                        mNotifyLayout.visibility = View.VISIBLE
                    }
                }
            }
            REQUEST_LOAD_MORE -> {
                mNotifyLayout.hideNotify()
                mNotifyLayout.visibility = View.GONE
                // Unlike the other two branches, load more does not clear goodsWrapperList, so the
                // new page's rows are added after the rows already shown.
                mShopBean = data as GoodsBean
                mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).loadMoreComplete()
                if (mShopBean != null) {
                    if (!mShopBean.list.isNullOrEmpty()) {
                        refreshGoodsList()
                    }
                }
            }
            // After a delete succeeds, clears the selection and reloads from page 1 as a first
            // load, so the header shows the current list again.
            REQUEST_DELETE -> {
                mAdapter.clearSelectedGoods()
                ToastUtil.showSuccessToast("删除成功", activity!!)
                loadData(REQUEST_GOODS_LIST)
            }
            REQUEST_SHOP_GOODS -> {
                // The whole grid is replaced with the shop goods result; no paging is done for
                // this list.
                val shopGoodsBean = data as ShopGoodsBean
                val goodsDetailBeanList = shopGoodsBean.list
                allGoodsAdapter?.getData()?.clear()
                allGoodsAdapter?.getData()?.addAll(goodsDetailBeanList)
                allGoodsAdapter?.notifyDataSetChanged()
                val size = allGoodsAdapter?.getData()?.size
                // With more than 5 items the footer is set to a "no more" state and its first
                // child gets the F7F4F8 color; with 5 or fewer the footer settings stay as they
                // were. Example: 6 results set setHasLoadMore(false).
                if (size!! > 5) {
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.setNoLoadMoreHideView(false)
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.setNoLoadMoreHideViewFrist(true)
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.setHasLoadMore(false)
                    (mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.getmLoadMoreView()?.footerView as RelativeLayout).getChildAt(0)?.setBackgroundColor(context?.resources!!.getColor(R.color.color_F7F4F8))
                }
            }
        }
    }

    /**
     * 占位数据刷新到列表
     */
    private fun refreshGoodsList() {
        // For each goods item, adds a type 1 placeholder built from createTime unless an equal
        // wrapper, judged by GoodsWrapperBean's equals, is already in the list, and then always
        // adds a type 0 row. Example: goods A and B give [1/A.createTime, 0/A, 1/B.createTime,
        // 0/B] unless B's placeholder equals one already present.
        if (!mShopBean.list.isEmpty()) {

            for (goodsBean in mShopBean.list) {
                val placementData = GoodsWrapperBean(1, goodsBean.createTime, goodsBean)
                if (!goodsWrapperList.contains(placementData)) {
                    goodsWrapperList.add(placementData)

                }

                val goodsData = GoodsWrapperBean(0, goodsBean.goodsName, goodsBean)
                goodsWrapperList.add(goodsData)
            }
            // The adapter gets the whole accumulated list every time, so load more redraws all
            // rows rather than adding only the new ones.
            mAdapter.getData()?.clear()
            mAdapter.getData()?.addAll(goodsWrapperList)
            mAdapter.notifyDataSetChanged()


        }

    }

    /**
     * Handles a failed request by code: the first load shows the fail state, while refresh and
     * load more stop their spinners.
     */
    override fun showMessage(code: Int, msg: String?) {
        when (code) {
            REQUEST_GOODS_LIST -> {
                mNotifyLayout.showFail()
            }
            REQUEST_REFRESH -> {
                mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
            }
            REQUEST_LOAD_MORE -> {
                mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).loadMoreComplete()
                ToastUtil.showSuccessToast(msg, activity!!)
                // Takes back the increment made in loadData, so the next load more asks for the
                // same page again.
                pageIndex--
            }
            // A failed shop goods request is ignored and the grid keeps what it had.
            REQUEST_SHOP_GOODS -> {
            }
            else -> {
                // Code 0 makes no toast; any other code not listed above shows the message.
                if (code != 0) {
                    ToastUtil.showSuccessToast(msg, activity!!)
                }
            }
        }

    }

    /**
     * The order matters: mView must be set before initHeaderView looks up collection_list, and
     * mAdapter and mNotifyLayout must exist before loadData and the click setup use them.
     */
    override fun initView(view: View) {
        super.initView(view)
        mView = view
        //初始化头部ui
        initHeaderView()
        //初始化下拉刷新列表
        initListView()
        //获取商品列表
        loadData(REQUEST_GOODS_LIST)
        //获取店铺商品列表
        loadShopGoods()
        //商品编辑和删除
        initEditAndDelete()
        //商品点击跳转详情
        initGoodsItemClick()
    }

    /**
     * 初始化头部ui
     */
    private fun initHeaderView() {
        // Inflated with no parent, so its layout params are set here by hand to fill the width and
        // wrap the height.
        mHeaderView = LayoutInflater.from(activity).inflate(R.layout.item_collection_header, null)
        mHeaderView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mNotifyLayout = mHeaderView.findViewById(R.id.notify_layout)
        // Opens MainActivity with "select" set to 0 and closes the current activity.
        mNotifyLayout.xingClickListener = object : MultipleStatusLayout.OnXingClickListener {
            override fun onXingClick() {
                val intent = Intent(activity!!, MainActivity::class.java)
                intent.putExtra("select", 0)
                startActivity(intent)
                activity!!.finish()
            }
        }

        mHeaderView.findViewById<RecyclerView>(R.id.rv_push_goods).layoutManager = LinearLayoutManager(activity)
        mAdapter = GoodsVisitAdapter(activity!!, goodsWrapperList)
        mHeaderView.findViewById<RecyclerView>(R.id.rv_push_goods).adapter = mAdapter
        // The header holds both the status layout and the visited-goods list, so they scroll above
        // the grid.
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).addHeaderView(mHeaderView)
    }


    /**
     * 初始化列表
     */
    private fun initListView() {
        // Two spans in a vertical staggered grid, since 1 is StaggeredGridLayoutManager.VERTICAL.
        val layoutManager = StaggeredGridLayoutManager(2, 1)
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).layoutManager = layoutManager
        allGoodsAdapter = AllGoodsAdapter(activity!!, shopGoodsList, false)
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).adapter = allGoodsAdapter
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).itemAnimator = null
        allGoodsAdapter?.setOnItemClick(object : AllGoodsAdapter.OnItemClick {
            override fun onItemClick(itemPosition: Int, uniqueId: String, supplierId: Long, shopName: String, goodsName: String, viewType: Int) {
                var ut = HashMap<String, Any>()
                // viewType 0 opens the page with the supplier id and logs the goods name; any
                // other type passes an empty supplier id and logs the shop name.
                if (viewType == 0) {
                    SkipToVrWebUtil.toVrWebPage(activity!!, uniqueId, supplierId.toString() + "", "", BaseManager.hasToken(), shopName)
                    ut["goodsName"] = goodsName
                    UMengEventUtils.sendEvent(activity!!, "um0151",ut)
                } else {
                    SkipToVrWebUtil.toVrWebPage(activity!!, uniqueId, "", "", BaseManager.hasToken(), shopName)
                    ut["shopName"] = shopName
                    UMengEventUtils.sendEvent(activity!!, "um0152",ut)
                }
            }
        })
        val refreshLayout = mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh)
        refreshLayout.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Pull-to-refresh resets paging and reloads both the visit list and the shop goods
                // grid.
                pageIndex = 1
                loadData(REQUEST_REFRESH)
                loadShopGoods()
            }

        })
        refreshLayout.isEnabled = true
    }

    private fun loadShopGoods() {
        // Builds the shop goods query from the current latitude and longitude plus fixed
        // searchType and appSeeType values of 2.
        val params = ParamsBuilder.create().addNumber("lat", CommonUtils.getLatitude()).addNumber("lon", CommonUtils.getLongitude()).addNumber("searchType", 2).addNumber("appSeeType", 2).toJsonObject()
        presenter.submitShopVisitRecord(REQUEST_SHOP_GOODS, params, false)
    }


    /**
     * Sends a visit list request for dataType after changing pageIndex as that type needs; when
     * offline, it sends nothing and leaves pageIndex as it is.
     */
    private fun loadData(dataType: Int) {

        if (!NetWorkUtils.isNetworkAvailable()) {
            if (dataType == REQUEST_GOODS_LIST) {
                // Offline on first load shows the network state in the header; other types only
                // toast, and refresh also stops its spinner.
                mNotifyLayout.showNet()
            } else {
                ToastUtil.showSuccessToast(getString(R.string.no_network), activity!!)
                if (dataType == REQUEST_REFRESH) {
                    mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
                }
            }
            return
        }
        // Only the first load asks the presenter to replace data; refresh and load more pass
        // false.
        var isReplaceData = false
        when (dataType) {
            REQUEST_REFRESH -> pageIndex = 1
            REQUEST_LOAD_MORE -> pageIndex++
            REQUEST_GOODS_LIST -> {
                pageIndex = 1
                isReplaceData = true
            }
        }
        mNotifyLayout.hideNotify()
        presenter.loadVisitList(dataType, pageIndex, isReplaceData)
    }

    /**
     * 商品点击跳转vr商品详情
     */
    private fun initGoodsItemClick() {
        mAdapter.setOnItemClickListener(object : GoodsVisitAdapter.OnItemClick {

            //去vr端打开商品或打开商品详情
            override fun onItemClick(itemPosition: Int, uniqueId: String, supplierId: Long, shopName: String) {
                // Opens the item in the VR web page, with the supplier id as a string and the
                // current token state.
                SkipToVrWebUtil.toVrWebPage(activity!!, uniqueId, "" + supplierId, "", BaseManager.hasToken(), shopName)
            }
        })
    }

    /**
     * 商品编辑和取消
     */
    private fun initEditAndDelete() {
        (activity as TraceActivity).goodsEditListener = object : TraceActivity.OnEditClickListener {
            // Edit mode shows the delete bar and switches the adapter's selection mode; leaving
            // edit mode hides the bar.
            override fun onEditChanged(isEdit: Boolean) {
                if (isEdit) {
                    mView.findViewById<RelativeLayout>(R.id.visit_rl_delete).setVisibility(View.VISIBLE)
                } else {
                    mView.findViewById<RelativeLayout>(R.id.visit_rl_delete).setVisibility(View.GONE)
                }
                mAdapter.changeSelectMode(isEdit)
            }
        }
        mView.findViewById<TextView>(R.id.visit_tv_delete).setOnClickListener {
            // Sends one delete request for all selected rows, identified by relId, with
            // productType 2; the result comes back through REQUEST_DELETE.
            if (mAdapter.selectedGoods.isNotEmpty()) {
                //收集商品ids（relId）
                val ids = JsonArray()
                for (goodsBean in mAdapter.selectedGoods) {
                    ids.add(goodsBean.relId)
                }
                val params = JsonObject()
                params.add("ids", ids)
                params.addProperty("productType", 2)
                presenter.submitVisitRecord(REQUEST_DELETE, params, true)
                // The same ids JSON string is sent to both the click tracking call and the
                // analytics event.
                var str = ids.toString()
                BuryPointUtils.trackClick(activity!!, "我的足迹/商品编辑/删除", "8857", str)
                var ut = HashMap<String, String>()
                ut["ids"] = str
                UMengEventUtils.sendEvent(activity!!, "um0155",ut)
            } else {
                ToastUtil.showSuccessToast("没有选择删除项", activity!!)
            }
        }
    }

    /**
     * The layout must contain collection_list, collection_refresh, visit_rl_delete and
     * visit_tv_delete, which this fragment looks up by id.
     */
    override fun getLayoutId(): Int = R.layout.fragment_collection_list_goods

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
