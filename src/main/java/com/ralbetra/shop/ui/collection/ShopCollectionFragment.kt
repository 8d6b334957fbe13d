/*
 * Shows the user's favourited shops in a header list above a two-column staggered grid of
 * recommended goods, loading both through CollectionPresenter. initView builds the header and the
 * grid and asks for goods at once, but shops are requested only through loadData, either from
 * outside or from pull-to-refresh. Results come back to showData and failures to showMessage, both
 * switched on the request-type constants, so loaders and callbacks must use the same codes.
 * mViewReady keeps loadData from running before the views exist, and tapping a shop or a goods
 * item opens a VR web page through SkipToVrWebUtil.
 */
package com.ralbetra.shop.ui.collection

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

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
import com.ralbetra.park.industrialpark.ui.home.CollectionContract
import com.ralbetra.park.publicview.utils.NetWorkUtils
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.ShopBean
import com.ralbetra.shop.data.bean.ShopDetailBean
import com.ralbetra.shop.data.bean.ShopGoodsBean
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter
import com.ralbetra.shop.ui.adapter.ShopCollectionAdapter
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.ralbetra.shop.view.StaggeredDividerItemDecoration

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

import java.util.ArrayList
import java.util.HashMap

class ShopCollectionFragment : BaseMvpFragment<CollectionPresenter>(), CollectionContract.ICollectionView {

    private lateinit var mView: View
    private lateinit var mHeaderView: View
    private lateinit var mNotifyLayout: MultipleStatusLayout

    private var mShopAdapter: ShopCollectionAdapter? = null
    private var mGoodsAdapter: AllGoodsAdapter? = null
    /**
     * Set in initView; until then loadData returns at once, so a call made before the view exists
     * is dropped, not queued.
     */
    private var mViewReady = false
    private val mShopList = ArrayList<ShopDetailBean>()
    private var mGoodsList = ArrayList<ShopGoodsDetailBean>()
    /**
     * Assigned only in showData for a first-page or refresh result; reading it earlier throws
     * because it is lateinit.
     */
    private lateinit var mShopBean: ShopBean
    /**
     * Page number passed to loadShopCollection; pull-to-refresh sets it back to 1.
     */
    private var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_collection_list_shop
    }

    companion object {
        /**
         * Request codes travel with each presenter call and come back as requestType, which is how
         * showData and showMessage tell the results apart.
         */
        const val REQUEST_FIRST_PAGE = 100001
        const val REQUEST_REFRESH = 100004
        const val REQUEST_GOODS = 100005
    }

    override fun registerPresenter(): Class<CollectionPresenter> {
        return CollectionPresenter::class.java
    }

    override fun initView(view: View) {
        super.initView(view)
        mViewReady = true
        // mView must be assigned before the helpers below run, because initHeaderView and
        // initGoodsList both look up views through it.
        mView = view

        initHeaderView()
        initGoodsList()
        // Only goods are fetched here; the shop list stays empty until loadData is called.
        requestGoods()
        initShopClickListener()
    }

    private fun initHeaderView() {
        // The header is inflated without a parent, so its width and height are set by hand on the
        // next line.
        mHeaderView = LayoutInflater.from(activity).inflate(R.layout.item_collection_header, null)
        mHeaderView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        mNotifyLayout = mHeaderView.findViewById(R.id.notify_layout)
        // The empty-state action opens MainActivity with the extra "select" set to 0.
        mNotifyLayout.xingClickListener = object : MultipleStatusLayout.OnXingClickListener {
            override fun onXingClick() {
                val intent = Intent(activity!!, MainActivity::class.java)
                intent.putExtra("select", 0)
                startActivity(intent)
            }
        }

        val pushGoodsList = mHeaderView.findViewById<RecyclerView>(R.id.rv_push_goods)
        pushGoodsList.layoutManager = LinearLayoutManager(activity)
        mShopAdapter = ShopCollectionAdapter(activity!!, mShopList)
        mHeaderView.findViewById<RecyclerView>(R.id.rv_push_goods).adapter = mShopAdapter

        // The header sits inside the goods list, so the shop list scrolls together with the goods
        // grid below it.
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).addHeaderView(mHeaderView)
    }

    private fun initGoodsList() {
        // Two vertical columns whose items may differ in height.
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        //更多商品
        val collectionList = mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)
        collectionList.layoutManager = manager
        mGoodsAdapter = AllGoodsAdapter(activity!!, mGoodsList, false)
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).adapter = mGoodsAdapter

        (mView.findViewById(R.id.collection_list) as LoadMoreRecyclerView).itemAnimator = null

        // The divider decoration is added once, here; adding it again would double the spacing.
        val decoration = StaggeredDividerItemDecoration(activity!!)
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).addItemDecoration(decoration)

        mGoodsAdapter?.setOnItemClick(object : AllGoodsAdapter.OnItemClick {
            override fun onItemClick(position: Int, uniqueId: String, shopId: Long, shopName: String, goodsName: String, type: Int) {
                // Type 0 passes the shop id as text, e.g. 42 becomes "42"; any other type passes
                // an empty shop id.
                when (type) {
                    0 -> SkipToVrWebUtil.toVrWebPage(activity!!, uniqueId, shopId.toString() + "",
                            "", BaseManager.hasToken(), shopName)
                    else -> SkipToVrWebUtil.toVrWebPage(activity!!, uniqueId, "",
                            "", BaseManager.hasToken(), shopName)
                }
            }
        })

        // A refresh resets the page to 1 and reloads shops with REQUEST_REFRESH, so showData or
        // showMessage later stops the refresh indicator.
        mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(REQUEST_REFRESH)
                requestGoods()
            }
        })
        // With this set, horizontal swipes inside the list do not start a pull-to-refresh.
        mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).disableWhenHorizontalMove(true)
    }

    private fun requestGoods() {
        // The request body carries the current latitude and longitude plus searchType and
        // appSeeType, both fixed at 1.
        val json = ParamsBuilder.create().addNumber("lat", CommonUtils.getLatitude())
                .addNumber("lon", CommonUtils.getLongitude())
                .addNumber("searchType", 1)
                .addNumber("appSeeType", 1)
                .toJsonObject()
        presenter.loadPushGoods(REQUEST_GOODS, json, false)
    }

    /**
     * Goods results replace the grid's items; shop results replace the header list and switch the
     * empty state.
     */
    override fun showData(requestType: Int, data: Any?) {
        when (requestType) {
            REQUEST_GOODS -> {
                val goodsBean = data as ShopGoodsBean
                val list = goodsBean.list
                // The goods are cleared before adding, so each response replaces the grid rather
                // than extending it.
                mGoodsAdapter?.getData()?.clear()
                mGoodsAdapter?.getData()?.addAll(list)
                mGoodsAdapter?.notifyDataSetChanged()

                // The footer is restyled only when there are more than five goods, e.g. six items
                // restyle it and five do not.
                if (mGoodsAdapter?.getData()?.size!! > 5) {
                    setFooterBackground()
                }
            }
            REQUEST_FIRST_PAGE, REQUEST_REFRESH -> {
                // The notify layout is hidden first and shown again below only when the shop list
                // comes back empty.
                mNotifyLayout.hideNotify()
                mNotifyLayout.visibility = View.GONE
                mShopBean = data as ShopBean
                val list = mShopBean.list
                mShopAdapter?.getData()?.clear()
                mShopAdapter?.getData()?.addAll(list)
                mShopAdapter?.notifyDataSetChanged()

                if (list.isEmpty()) {
                    mNotifyLayout.showXing()
                    mNotifyLayout.visibility = View.VISIBLE
                }

                // Only a refresh has a running pull indicator to stop; a first-page load leaves it
                // alone.
                if (requestType == REQUEST_REFRESH) {
                    mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
                }

                val listView = mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)
                if (listView.visibility == View.INVISIBLE) {
                    listView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Turns off further loading, keeps the "no more" footer visible and colours the footer's first
     * child.
     */
    private fun setFooterBackground() {
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.setNoLoadMoreHideView(false)
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.setNoLoadMoreHideViewFrist(true)
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.setHasLoadMore(false)
        // The cast throws if the footer view is not a RelativeLayout.
        val footView = mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.getmLoadMoreView()?.getFooterView() as RelativeLayout

        val child = footView.getChildAt(0)
        child?.setBackgroundColor(context?.resources!!.getColor(R.color.color_F7F4F8))
    }

    /**
     * A first-page failure shows the fail state, a refresh failure only stops the indicator, goods
     * and code 0 failures stay silent, and any other code shows msg as a toast.
     */
    override fun showMessage(requestType: Int, msg: String?) {
        when (requestType) {
            REQUEST_FIRST_PAGE -> {
                mNotifyLayout.showFail()
            }
            REQUEST_REFRESH -> {
                mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
            }
            REQUEST_GOODS -> {
            }
            0 -> {
            }
            else -> {
                ToastUtil.showSuccessToast(msg, activity!!)
            }
        }
    }

    /**
     * Public entry point for shop loading; it needs mViewReady, and therefore initView, to have
     * run.
     */
    fun loadData(requestType: Int) {
        if (!mViewReady) return
        // Offline, a first-page load shows the network state in the header, while other requests
        // show a toast and, for a refresh, stop the indicator.
        if (!NetWorkUtils.isNetworkAvailable()) {
            if (requestType == REQUEST_FIRST_PAGE) {
                mNotifyLayout.showNet()
            } else {
                ToastUtil.showSuccessToast(getString(R.string.no_network), activity!!)
                if (requestType == REQUEST_REFRESH) {
                    mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
                }
            }
            return
        }
        val firstPage = requestType == REQUEST_FIRST_PAGE
        mNotifyLayout.hideNotify()

        // firstPage is true only for REQUEST_FIRST_PAGE and is passed on to the presenter together
        // with mPage.
        presenter.loadShopCollection(requestType, mPage, firstPage)
        // Every shop load also reloads the goods grid.
        requestGoods()
    }

    //收藏的店铺点击事件
    private fun initShopClickListener() {
        // A tap on a favourited shop logs a tracking click and an analytics event, then opens the
        // shop's VR page with an empty shop id.
        mShopAdapter?.setOnItemClickListener(object : ShopCollectionAdapter.OnItemClick {
            override fun onItemClick(position: Int, uniqueId: String, shopName: String) {
                //APP收藏点击事件埋点
                BuryPointUtils.trackClick(activity!!, "APP收藏/商品店铺点击",
                        "8833", mShopAdapter?.getData()!![position].uniqueId.toString(), "shop", mShopAdapter?.getData()!![position].shopName)
                val map = HashMap<String, Any?>()
                map["uniqueId"] = mShopAdapter?.getData()!![position].uniqueId
                map["action"] = "shop"
                map["shopName"] = mShopAdapter?.getData()!![position].shopName
                UMengEventUtils.sendEvent(activity!!, "um0131")

                SkipToVrWebUtil.toVrWebPage(activity!!, uniqueId, "","",
                        BaseManager.hasToken(), shopName)
            }
        })
    }

    /**
     * Does nothing before initHeaderView has created the adapter; otherwise it empties the shop
     * list and redraws it.
     */
    fun clearShopList() {
        if (mShopAdapter == null) return
        mShopAdapter?.getData()?.clear()
        mShopAdapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
