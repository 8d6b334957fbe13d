/*
 * The fragment lists the shops the user has visited, grouped under visit-time header rows, inside
 * a header view placed above a two-column grid of recommended goods. Each request goes through the
 * presenter with one of the companion codes. The presenter answers through showUserData on success
 * or showMessage on failure, passing back the same code, and each handler branches on it.
 * pageIndex is shared between these paths: it is set to 1 for a first load or a refresh, raised
 * before a load-more request and lowered again if that request fails. Edit mode is switched by the
 * hosting TraceActivity; deleting selected shops ends in a full reload.
 */
package com.ralbetra.shop.ui.user

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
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
import com.ralbetra.shop.data.bean.ShopBean
import com.ralbetra.shop.data.bean.ShopGoodsBean
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.data.bean.ShopWrapperBean
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter
import com.ralbetra.shop.ui.adapter.ShopVisitAdapter
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

class ShopVisitFragment : BaseMvpFragment<UserPresenter>(), UserContract.IUserView {

    /**
     * Request codes sent to the presenter and echoed back to showUserData and showMessage; they
     * must stay distinct because each handler picks its branch by value.
     */
    companion object {
        const val LOAD_SHOP = 100001
        const val DELETE_SHOP = 100002
        const val LOAD_MORE_SHOP = 100003
        const val REFRESH_SHOP = 100004
        const val LOAD_GOODS = 100005
    }

    /**
     * Root view assigned in initView; every later view lookup goes through it with findViewById,
     * so it must be set before any other setup runs.
     */
    private lateinit var mView: View
    /**
     * Holds the notify layout and the nested shop RecyclerView; it is added as a header of
     * collection_list, so the shop list scrolls together with the goods grid.
     */
    private lateinit var mHeaderView: View
    /**
     * Last shop page received; each load, refresh or load-more overwrites it, and
     * buildShopWrappers reads it.
     */
    private var mShopBean: ShopBean? = null
    private lateinit var mAdapter: ShopVisitAdapter
    private var mGoodsAdapter: AllGoodsAdapter? = null
    private lateinit var mNotifyLayout: MultipleStatusLayout
    /**
     * Backing list passed to ShopVisitAdapter when it is constructed.
     */
    private val mShopList:ArrayList<ShopWrapperBean> = ArrayList()
    private var mGoodsList: ArrayList<ShopGoodsDetailBean> = arrayListOf()

    /**
     * 1-based page number sent with every shop-list request.
     */
    private var pageIndex = 1

    override fun registerPresenter(): Class<UserPresenter> {
        return UserPresenter::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_collection_list_shop
    }

    override fun showUserData(apiType: Int, data: Any?) {
        when (apiType) {
            // First load: a null or empty list clears the rows and shows the empty state, whose
            // click handler is set in initHeaderView.
            LOAD_SHOP -> {
                mNotifyLayout.hideNotify()
                mNotifyLayout.visibility = View.GONE
                mShopBean = data as ShopBean
                mShopBean?.run {
                    if (this.list.isNullOrEmpty()) {
                        mAdapter.getData()?.clear()
                        mAdapter.notifyDataSetChanged()
                        mNotifyLayout.showXing(true)
                        mNotifyLayout.visibility = View.VISIBLE
                    } else {
                        mShopList.clear()
                        buildShopWrappers()
                    }
                } ?: run {
                    mNotifyLayout.showXing(true)
                    mNotifyLayout.visibility = View.VISIBLE
                }
                // With no rows left, the list is scrolled back to the top.
                if (mAdapter?.getData()?.size!! == 0) {
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).scrollToPosition(0)
                }
                if (mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).getVisibility() == View.INVISIBLE) {
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).setVisibility(View.VISIBLE)
                }
            }
            // After a delete, the selection is cleared and page 1 is reloaded through LOAD_SHOP,
            // which also resets pageIndex.
            DELETE_SHOP -> {
                mAdapter.clearSelectedShops()
                ToastUtil.showSuccessToast("删除成功", activity!!)
                requestData(LOAD_SHOP)
            }
            // Stops the load-more footer first; an empty page leaves the current rows as they are.
            LOAD_MORE_SHOP -> {
                mNotifyLayout.hideNotify()
                mNotifyLayout.visibility = View.GONE
                mShopBean = data as ShopBean
                mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).loadMoreComplete()
                mShopBean?.run {
                    if (!this.list.isNullOrEmpty()) {
                        buildShopWrappers()
                    }
                }
            }
            // Ends the pull-to-refresh animation, then rebuilds the rows or shows the empty state.
            REFRESH_SHOP -> {
                mNotifyLayout.hideNotify()
                mNotifyLayout.visibility = View.GONE
                mShopBean = data as ShopBean
                mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
                mShopBean?.run {
                    if (!this.list.isNullOrEmpty()) {
                        mAdapter.getData()?.clear()
                        buildShopWrappers()
                    } else {
                        mAdapter.getData()?.clear()
                        mAdapter.notifyDataSetChanged()
                        mNotifyLayout.showXing(true)
                        mNotifyLayout.visibility = View.VISIBLE
                    }
                }
            }
            // Replaces the whole goods grid. When it has items, further load-more is turned off
            // and the footer's first child is tinted; the cast requires the footer view to be a
            // RelativeLayout.
            LOAD_GOODS -> {
                val list = (data as ShopGoodsBean).list
                mGoodsAdapter?.getData()?.clear()
                mGoodsAdapter?.getData()?.addAll(list)
                mGoodsAdapter?.notifyDataSetChanged()
                if (mGoodsAdapter?.getData()?.size!! > 0) {
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.setNoLoadMoreHideView(false)
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.setNoLoadMoreHideViewFrist(true)
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.setHasLoadMore(false)
                    val mLoadMoreView = mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.getmLoadMoreView()
                    val footview = mLoadMoreView?.footerView
                    val layout = footview as RelativeLayout
                    val childAt = layout.getChildAt(0)
                    childAt?.setBackgroundColor(context?.getResources()!!.getColor(R.color.color_F7F4F8))
                }
            }
        }
    }

    /**
     * Clears the adapter rows and rebuilds them from mShopBean.list only, adding a header before
     * each shop unless an equal wrapper is already present. For shops A and B this gives header A,
     * shop A, then header B only if it is not equal to an earlier row, then shop B: three or four
     * rows. Which headers merge depends on ShopWrapperBean equality.
     */
    private fun buildShopWrappers() {
        mShopBean?.let {
            if (it.list.isNotEmpty()) {
                mAdapter.getData()?.clear()
                for (shopBean in it.list) {
                    // type 1: one header row per visit time, type 0: the shop row itself
                    var wrapperBean = ShopWrapperBean(1, shopBean.createTime, shopBean)
                    if (!mAdapter.getData()!!.contains(wrapperBean)) {
                        mAdapter.getData()?.add(wrapperBean)
                    }
                    wrapperBean = ShopWrapperBean(0, shopBean.shopName, shopBean)
                    mAdapter.getData()?.add(wrapperBean)
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Failure path keyed by the same request codes; LOAD_GOODS and code 0 produce no feedback, and
     * unlisted codes show msg as a toast.
     */
    override fun showMessage(what: Int, msg: String?) {
        when (what) {
            LOAD_SHOP -> {
                mNotifyLayout.showFail()
            }
            LOAD_MORE_SHOP -> {
                mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).loadMoreComplete()
                ToastUtil.showSuccessToast(msg, activity!!)
                // Undoes the increment made in requestData, so the failed page is asked for again:
                // page 2 fails, pageIndex goes back to 1, and the next load-more requests 2 again.
                pageIndex--
            }
            REFRESH_SHOP -> {
                mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
            }
            LOAD_GOODS -> {

            }
            0 -> return
            else -> {
                ToastUtil.showSuccessToast(msg, activity!!)
            }
        }
    }

    /**
     * Order matters: initHeaderView creates mNotifyLayout and mAdapter, which requestData and
     * bindShopAdapterClick use. The header is added to collection_list before initGoodsList sets
     * its adapter.
     */
    override fun initView(view: View) {
        super.initView(view)
        mView = view
        initHeaderView()
        initGoodsList()
        requestData(LOAD_SHOP)
        requestGoods()
        bindShopAdapterClick()
        initEditListener()
    }

    private fun initHeaderView() {
        // Inflated with no parent, so its layout params are set explicitly to full width and
        // wrapped height.
        mHeaderView = LayoutInflater.from(activity).inflate(R.layout.item_collection_header, null)
        mHeaderView.setLayoutParams(LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        )
        mNotifyLayout = mHeaderView.findViewById<MultipleStatusLayout>(R.id.notify_layout)
        // Empty-state click opens MainActivity with "select" set to 0 and finishes the current
        // activity.
        mNotifyLayout.xingClickListener = object : MultipleStatusLayout.OnXingClickListener {
            override fun onXingClick() {
                val intent = Intent(activity!!, MainActivity::class.java)
                intent.putExtra("select", 0)
                startActivity(intent)
                activity!!.finish()
            }
        }
        mHeaderView.findViewById<RecyclerView>(R.id.rv_push_goods).layoutManager = LinearLayoutManager(activity)
        mAdapter = ShopVisitAdapter(activity!!, mShopList)
        mHeaderView.findViewById<RecyclerView>(R.id.rv_push_goods).adapter = mAdapter
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).addHeaderView(mHeaderView)
    }

    private fun initGoodsList() {
        // Two columns in a vertical staggered grid.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).layoutManager = layoutManager
        mGoodsAdapter = AllGoodsAdapter(activity!!, mGoodsList, false)
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).adapter = mGoodsAdapter
        // With no item animator, no change animations run when the goods data is replaced
        // wholesale.
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).itemAnimator = null
        mGoodsAdapter?.setOnItemClick(object : AllGoodsAdapter.OnItemClick {
            override fun onItemClick(position: Int, uniqueId: String, goodsId: Long, shopName: String, goodsName: String,vrStatus:Int) {
                val map = HashMap<String, Any>()
                // vrStatus 0 opens the VR page with the goodsId and logs the goods name; any other
                // value opens it without a goodsId and logs the shop name.
                if (vrStatus == 0) {
                    SkipToVrWebUtil.toVrWebPage(activity as Context,uniqueId,goodsId.toString()+"","",BaseManager.hasToken(),shopName)
                    map["goodsName"] = goodsName
                    UMengEventUtils.sendEvent(activity as Context, "um0151", map)
                } else {
                    SkipToVrWebUtil.toVrWebPage(activity as Context,uniqueId,"","",BaseManager.hasToken(),shopName)
                    map["shopName"] = shopName
                    UMengEventUtils.sendEvent(activity as Context, "um0152", map)
                }
            }
        })
        mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).setPtrHandler(object : PtrDefaultHandler() {
            // Pull-to-refresh reloads both lists; requestData also sets pageIndex to 1 for
            // REFRESH_SHOP.
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pageIndex = 1
                requestData(REFRESH_SHOP)
                requestGoods()
            }

        })
        mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).isEnabled = true
    }

    /**
     * Sends the current location with fixed searchType and appSeeType values; the result arrives
     * as LOAD_GOODS.
     */
    private fun requestGoods() {
        val jsonObject = ParamsBuilder.create()
            .addNumber("lat",CommonUtils.getLatitude())
            .addNumber("lon",CommonUtils.getLongitude())
            .addNumber("searchType",1)
            .addNumber("appSeeType",2)
            .toJsonObject()
        presenter.submitShopVisitRecord(LOAD_GOODS, jsonObject, false)
    }

    /**
     * Adjusts pageIndex for the request type, then asks the presenter for the shop page. Offline,
     * nothing is sent and pageIndex is unchanged: a first load shows the no-network state, and
     * other types show a toast.
     */
    private fun requestData(apiType: Int) {
        if (!NetWorkUtils.isNetworkAvailable()) {
            if (apiType == LOAD_SHOP) {
                mNotifyLayout.showNet()
            } else {
                ToastUtil.showSuccessToast(getString(R.string.no_network), activity!!)
                if (apiType == REFRESH_SHOP) {
                    // No response will arrive to stop the refresh animation, so it is stopped
                    // here.
                    mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
                }
            }
            return
        }
        // isVisit is true only for LOAD_SHOP.
        val isVisit: Boolean = when (apiType) {
            LOAD_SHOP -> {
                pageIndex = 1
                true
            }
            LOAD_MORE_SHOP -> {
                // Raised before sending; showMessage lowers it again if the request fails.
                pageIndex++
                false
            }
            REFRESH_SHOP -> {
                pageIndex = 1
                false
            }
            else -> {
                false
            }
        }
        mNotifyLayout.hideNotify()
        presenter.loadShopVisitList(apiType, pageIndex, isVisit)
    }

    private fun bindShopAdapterClick() {
        // Tapping a shop row opens its VR page, with no goodsId.
        mAdapter.setOnItemClickListener(
                object : ShopVisitAdapter.OnItemClick {

                    override fun onItemClick(position: Int, uniqueId: String, shopName: String) {
                        SkipToVrWebUtil.toVrWebPage(activity!!,uniqueId,"","",BaseManager.hasToken(),shopName)
                    }

                })
    }

    /**
     * Requires the host activity to be a TraceActivity; the cast throws otherwise. Switching edit
     * mode shows or hides the delete bar and passes the mode to the adapter.
     */
    private fun initEditListener() {
        (activity as TraceActivity)
                .shopEditListener = object : TraceActivity.OnEditClickListener {

                    override fun onEditChanged(isModeEnabled: Boolean) {
                        if (isModeEnabled) {
                            mView.findViewById<RelativeLayout>(R.id.visit_rl_delete).visibility = View.VISIBLE
                        } else {
                            mView.findViewById<RelativeLayout>(R.id.visit_rl_delete).visibility = View.GONE
                        }
                        mAdapter.setEditMode(isModeEnabled)
                    }

                }
        // Sends the relId of every selected shop as "ids" with productType 1 under DELETE_SHOP; on
        // success showUserData clears the selection and reloads. With nothing selected, only a
        // toast is shown.
        mView.findViewById<TextView>(R.id.visit_tv_delete).setOnClickListener {
            if (mAdapter.selectedShops.isNotEmpty()) {
                val jsonArray = JsonArray()
                mAdapter.selectedShops.forEach {
                    jsonArray.add(it.relId)
                }
                val jsonObject = JsonObject()
                jsonObject.add("ids", jsonArray)
                jsonObject.addProperty("productType", 1)
                presenter.submitVisitRecord(DELETE_SHOP, jsonObject, true)
                // Both tracking calls record the same ids string that was sent in the delete
                // request.
                BuryPointUtils.trackClick(this@ShopVisitFragment.activity!!, "我的足迹/店铺编辑/删除", "8858", jsonArray.toString())
                var map = HashMap<String, Any>()
                map["ids"] = jsonArray.toString()
                UMengEventUtils.sendEvent(this@ShopVisitFragment.activity!!, "um0156", map)
            } else {
                ToastUtil.showSuccessToast("没有选择删除项", activity!!)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
