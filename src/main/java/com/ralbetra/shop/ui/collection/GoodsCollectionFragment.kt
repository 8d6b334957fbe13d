/*
 * Shows the user's collected goods in a header list above a two-column staggered grid of
 * recommended goods, with both sharing one load-more list inside a pull-to-refresh layout.
 * initView builds the header, wires both adapters and their click handlers, then starts an
 * automatic refresh. The pull handler resets the page and calls loadData, which checks the view
 * flag and the network before asking the presenter for collections. Results come back through
 * showData or showMessage, keyed by the companion request codes, which replace the adapter lists
 * and end the refresh animation. Cancelling a collection reloads the first page.
 */
package com.ralbetra.shop.ui.collection

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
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
import com.ralbetra.shop.data.bean.GoodsBean
import com.ralbetra.shop.data.bean.GoodsDetailBean
import com.ralbetra.shop.data.bean.ShopGoodsBean
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter
import com.ralbetra.shop.ui.adapter.GoodsCollectionAdapter
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.ralbetra.shop.view.StaggeredDividerItemDecoration
import com.google.gson.JsonObject
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * The view side of the collection contract; the presenter class it is bound to comes from
 * registerPresenter.
 */
class GoodsCollectionFragment : BaseMvpFragment<CollectionPresenter>(), CollectionContract.ICollectionView {
    override fun registerPresenter(): Class<CollectionPresenter> {
        return CollectionPresenter::class.java
    }

    /**
     * Both adapters are created in initView; callers use safe calls, so calls made before then do
     * nothing.
     */
    private var collectionAdapter: GoodsCollectionAdapter? = null
    private var allGoodsAdapter: AllGoodsAdapter? = null
    private lateinit var mView: View
    /**
     * Set true in initView. loadData returns early until then because mView and mNotifyLayout are
     * lateinit and would throw if read first.
     */
    private var viewCreated = false
    private lateinit var mHeaderView: View
    /**
     * Holds the most recent collection result from a first-page or refresh response.
     */
    private lateinit var mShopBean: GoodsBean
    private lateinit var mNotifyLayout: MultipleStatusLayout
    /**
     * Handed to GoodsCollectionAdapter; showData later changes the contents through the adapter's
     * getData() and does not replace the adapter.
     */
    private val goodsDetails = ArrayList<GoodsDetailBean>()
    private var shopGoodsDetails = ArrayList<ShopGoodsDetailBean>()
    /**
     * Sent with every collection request and set back to 1 when a pull refresh starts.
     */
    private var page = 1


    override fun initView(view: View) {
        super.initView(view)
        viewCreated = true
        mView = view

        // The header is inflated with no parent, so it gets no layout params from one; the next
        // step sets full width and wrap height.
        mHeaderView =
            LayoutInflater.from(activity).inflate(R.layout.item_collection_header, null)
        mHeaderView.setLayoutParams(
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )

        // The status layout lives inside the header, so it scrolls with the list. Its Xing click
        // opens MainActivity with "select" set to 0.
        mNotifyLayout = mHeaderView.findViewById<MultipleStatusLayout>(R.id.notify_layout)
        mNotifyLayout.xingClickListener = object : MultipleStatusLayout.OnXingClickListener {
            override fun onXingClick() {
                val intent = Intent(activity!!, MainActivity::class.java)
                intent.putExtra("select", 0)
                startActivity(intent)
            }
        }
        mHeaderView.findViewById<RecyclerView>(R.id.rv_push_goods).setLayoutManager(
            LinearLayoutManager(
                activity
            )
        )
        collectionAdapter = GoodsCollectionAdapter(activity!!, goodsDetails)
        mHeaderView.findViewById<RecyclerView>(R.id.rv_push_goods).setAdapter(collectionAdapter)
        // The header goes in before the adapter is set, so it sits above the grid of recommended
        // goods.
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).addHeaderView(mHeaderView)
        //shop list
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).setLayoutManager(manager)
        allGoodsAdapter = AllGoodsAdapter(activity!!, shopGoodsDetails, false)
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).setAdapter(allGoodsAdapter)
        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).setItemAnimator(null)


        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).addItemDecoration(
            StaggeredDividerItemDecoration(activity!!)
        )
        allGoodsAdapter?.setOnItemClick(object : AllGoodsAdapter.OnItemClick {
            override fun onItemClick(
                position: Int,
                uniqueId: String,
                id: Long,
                shopName: String,
                goodsName: String,
                type: Int
            ) {
                // A type of 0 passes the id as text, so id 42 becomes "42"; any other type passes
                // an empty id and opens the page by uniqueId and shop name only.
                if (type == 0) {
                    SkipToVrWebUtil.toVrWebPage(activity!!, uniqueId, "" + id, "", BaseManager.hasToken(), shopName)
                } else {
                    SkipToVrWebUtil.toVrWebPage(activity!!, uniqueId, "", "", BaseManager.hasToken(), shopName)
                }
            }
        })
        val refreshUI = mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh)
        //设置下拉刷新的回调
        refreshUI.setPtrHandler(object : PtrDefaultHandler() {
            // A refresh reloads both lists: collections with page 1, then recommended goods.
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                page = 1
                loadData(REQUEST_REFRESH)
                requestNearbyShops()
            }
        })
        //控件自动调用刷新
        mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).autoRefresh(true)
        // Recommended goods are requested at once, alongside the automatic refresh started above.
        requestNearbyShops()
        // A click on this adapter cancels the collection. The request body carries the item's
        // relId and productType 2, and a success comes back to showData under
        // REQUEST_CANCEL_COLLECTION.
        collectionAdapter?.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                val jsonObject = JsonObject()
                // position indexes the adapter's current data; the !! throws if the adapter is
                // null.
                jsonObject.addProperty("id", collectionAdapter?.getData()!![position].relId)
                jsonObject.addProperty("productType", 2)

                BuryPointUtils.trackClick(
                    activity!!, "APP收藏页/商品取消收藏", "8835", collectionAdapter?.getData()!![position].id.toString(),
                    "", collectionAdapter?.getData()!![position].goodsName
                )

                presenter.cancelCollection(REQUEST_CANCEL_COLLECTION, jsonObject, true)
            }
        })

        // A goods click records a tracking event and then opens the VR web page using the clicked
        // item's id.
        collectionAdapter?.setOnItemClick(object : GoodsCollectionAdapter.OnItemClick {
            override fun onGoodsClick(position: Int, uniqueId: String, id: Long, shopName: String) {
                BuryPointUtils.trackClick(
                    activity!!, "APP收藏/商品店铺点击", "8833",
                    collectionAdapter?.getData()!![position].uniqueId,
                    "goods", collectionAdapter?.getData()!![position].shopName + collectionAdapter?.getData()!![position].goodsName
                )

                val map = HashMap<String, String>()
                map["uniqueId"] = collectionAdapter?.getData()!![position].uniqueId
                map["action"] = "goods"
                map["shopName"] =
                    collectionAdapter?.getData()!![position].shopName + collectionAdapter?.getData()!![position].goodsName
                UMengEventUtils.sendEvent(activity!!, "um0131")
                SkipToVrWebUtil.toVrWebPage(activity!!, uniqueId, "" + id, "", BaseManager.hasToken(), shopName)
            }
        })
    }

    /**
     * Builds the recommended-goods request from the current latitude and longitude with searchType
     * 2 and appSeeType 1. Unlike first-page collection loads, it passes false as the last
     * argument.
     */
    private fun requestNearbyShops() {
        val params = ParamsBuilder.create()
            .addNumber("lat", CommonUtils.getLatitude())
            .addNumber("lon", CommonUtils.getLongitude())
            .addNumber("searchType", 2)
            .addNumber("appSeeType", 1)
            .toJsonObject()
        presenter.loadPushGoods(REQUEST_SHOP_GOODS, params, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_collection_list_goods2
    }

    /**
     * Guards run in order: view not built, then no network. Only after both pass does it clear the
     * status view and send requests.
     */
    fun loadData(requestCode: Int) {
        if (!viewCreated) {
            return
        }
        if (!NetWorkUtils.isNetworkAvailable()) {
            // The first page shows the network state in the header. Other codes show a toast, and
            // a refresh also ends the spinner, because no response will arrive to end it.
            if (requestCode == GoodsCollectionFragment.REQUEST_FIRST_PAGE) {
                mNotifyLayout.showNet()
            } else {
                ToastUtil.showSuccessToast(getString(R.string.no_network), activity!!)
                if (requestCode == REQUEST_REFRESH) {
                    mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
                }
            }
            return
        }
        // Only REQUEST_FIRST_PAGE passes true to the presenter.
        val load = requestCode == GoodsCollectionFragment.REQUEST_FIRST_PAGE
        mNotifyLayout.hideNotify()
        presenter.loadGoodsCollection(requestCode, page, load)
        // Every collection load also refreshes the recommended goods.
        requestNearbyShops()
    }

    /**
     * Dispatches presenter results by request code; a code not listed is ignored.
     */
    override fun showData(requestCode: Int, result: Any?) {
        when (requestCode) {
            REQUEST_FIRST_PAGE,
            REQUEST_REFRESH
            -> {
                mNotifyLayout.hideNotify()
                mNotifyLayout.setVisibility(View.GONE)
                // The cast throws ClassCastException unless a first-page or refresh result is a
                // GoodsBean.
                mShopBean = result as GoodsBean
                val list = mShopBean.list

                // Clearing and then adding replaces the list. The status view is hidden first and
                // shown again with the Xing state only when the new list is empty.
                collectionAdapter?.getData()?.clear()

                collectionAdapter?.getData()?.addAll(list)
                collectionAdapter?.notifyDataSetChanged()
                if (list.isEmpty()) {
                    mNotifyLayout.showXing()
                    mNotifyLayout.setVisibility(View.VISIBLE)
                }
                if (requestCode == REQUEST_REFRESH) {
                    mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
                }
                // Makes the list visible if it is still INVISIBLE when the first data arrives.
                if (mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).visibility == View.INVISIBLE) {
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list).setVisibility(
                        View.VISIBLE
                    )
                }
            }
            // After a cancellation succeeds, the first page reloads, and through loadData the
            // recommended goods reload as well.
            REQUEST_CANCEL_COLLECTION -> {
                ToastUtil.showSuccessToast("取消成功", activity!!)
                loadData(REQUEST_FIRST_PAGE)
            }

            // Replaces the recommended-goods list the same way as the collected list above.
            REQUEST_SHOP_GOODS -> {
                val recommendList = (result as ShopGoodsBean).list
                allGoodsAdapter?.getData()?.clear()
                allGoodsAdapter?.getData()?.addAll(recommendList)
                allGoodsAdapter?.notifyDataSetChanged()
                // Footer handling applies only above 5 items. With 6, load-more is turned off and
                // the footer's first child is recolored; with 5 or fewer, the footer is left as it
                // is. The size!! throws if the adapter is null.
                if (allGoodsAdapter?.getData()?.size!! > 5) {
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)
                        ?.setNoLoadMoreHideView(false)
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)
                        ?.setNoLoadMoreHideViewFrist(true)
                    mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.setHasLoadMore(
                        false
                    )
                    // The cast throws if the footer is missing or is not a RelativeLayout.
                    val view =
                        mView.findViewById<LoadMoreRecyclerView>(R.id.collection_list)?.getmLoadMoreView()?.getFooterView() as RelativeLayout
                    val child = view.getChildAt(0)
                    if (child != null) {
                        child.setBackgroundColor(context?.resources!!.getColor(R.color.color_F7F4F8))
                    }
                }
            }

        }
    }

    /**
     * Refresh and first-page errors end the spinner without a toast, and recommended-goods errors
     * are silent. For any other code, the message is shown as a toast unless the code is 0.
     */
    override fun showMessage(requestCode: Int, message: String?) {
        if (requestCode == REQUEST_FIRST_PAGE) {
            mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
        } else if (requestCode == REQUEST_REFRESH) {
            mView.findViewById<FixEventRefreshLayout>(R.id.collection_refresh).refreshComplete()
        } else if (requestCode == REQUEST_SHOP_GOODS) {

        } else {
            if (requestCode == 0) {
                return
            }
            ToastUtil.showSuccessToast(message, activity!!)
        }
    }

    /**
     *清空数据
     */
    fun clearCollectionData() {
        // Does nothing before initView creates the adapter. Only the collected list is emptied;
        // recommended goods stay.
        if (collectionAdapter == null) return
        collectionAdapter?.getData()?.clear()
        collectionAdapter?.notifyDataSetChanged()
    }


    /**
     * Request codes sent to the presenter and matched in showData and showMessage. They must stay
     * distinct from each other and from 0, which showMessage skips.
     */
    companion object {
        const val REQUEST_FIRST_PAGE = 100001
        const val REQUEST_CANCEL_COLLECTION = 100002
        const val REQUEST_REFRESH = 100004
        const val REQUEST_SHOP_GOODS = 100005
    }
}
