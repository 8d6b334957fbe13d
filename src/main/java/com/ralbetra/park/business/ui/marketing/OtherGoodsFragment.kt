/*
 * Shows a paged list of a shop's goods, requested with hotGoodsFlag false, and lets the user set
 * one as hot after confirming a dialog. HotMoneyPresenter drives it: the first load, the retry
 * click, pull-to-refresh and load-more each set pageIndex and isRefresh, then call getDataList.
 * The view callbacks then fill the adapter, switch load-more on or off, end the pull-to-refresh
 * and switch the status layout. Request parameters come from getParameter, which reads the current
 * pageIndex and the shop id of the host HotMoneyActivity. After a successful change the host
 * activity is told to refresh.
 */
package com.ralbetra.park.business.ui.marketing

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.HotMoneyItem
import com.ralbetra.park.business.frame.BaseLazyLoadFragment
import com.ralbetra.park.business.ui.adapter.HotMoneyAdapter
import com.ralbetra.park.business.utils.CommonUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.google.gson.JsonObject

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

import kotlinx.android.synthetic.main.business_fragment_other_goods.view.*

class OtherGoodsFragment : BaseLazyLoadFragment<HotMoneyPresenter>(), HotMoneyContract.IHotMoneyView {
    // Created in initView with an empty list, and setData changes the list that getData returns in
    // place.
    private var adapter: HotMoneyAdapter? = null
    private var mView: View? = null
    // Tells setData whether new rows replace the current list (true) or are added after it
    // (false).
    private var isRefresh = true
    // One-based page number sent as pageNo. Every full reload resets it to 1, and load-more raises
    // it by one.
    private var pageIndex = 1

    override fun getLayoutId(): Int {
        return R.layout.business_fragment_other_goods
    }

    override fun registerPresenter(): Class<HotMoneyPresenter> {
        return HotMoneyPresenter::class.java
    }

    override fun initView(view: View) {
        super.initView(view)
        mView = view

        adapter = HotMoneyAdapter(activity!!, arrayListOf(), 1)

        // Only the dialog's right button sends the change. A missing goodsId is passed as -1.
        adapter?.listener = object : HotMoneyAdapter.OnHotMoneyItemListener {
            override fun onItemClick(position: Int, itemView: View, item: HotMoneyItem) {
                CommonDialog.Builder(activity!!)
                        .withSubtitle("您确定要将【${item.goodsName}】设置为爆款吗？")
                        .withTitle("设置爆款")
                        .withRightButtonText("确定").withRightClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                                presenter.setHotMoney(true, item.goodsId ?: -1)
                            }
                        }).withLeftButtonText("取消").withLeftClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {

                            }
                        }).show()

            }
        }
        view.hotLoadMoreRecyclerView.layoutManager = LinearLayoutManager(activity)
        view.hotLoadMoreRecyclerView.setAdapter(adapter)
        view.hotLoadMoreRecyclerView.setNoLoadMoreHideView(false)
        view.hotLoadMoreRecyclerView.setNoLoadMoreHideViewFrist(true)
        view.hotLoadMoreRecyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // Example: after page 1 this asks for page 2, and because isRefresh is false,
                // setData adds those rows after the existing ones.
                pageIndex += 1
                isRefresh = false
                presenter.getDataList(false, pageIndex)
            }
        })
        view.hotWyPtrClassicFrameLayout.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pageIndex = 1
                isRefresh = true
                // Pull-to-refresh passes false as the first argument, while loadData and the retry
                // click pass true.
                presenter.getDataList(false, pageIndex)
            }
        })
        view.hotMultipleStatusLayout.setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                hideEmptyView()
                pageIndex = 1
                isRefresh = true
                presenter.getDataList(true, pageIndex)
            }
        })
    }

    // Clears any empty or error state first, then reloads from page 1 and replaces the current
    // rows.
    override fun loadData() {
        hideEmptyView()
        pageIndex = 1
        isRefresh = true
        presenter.getDataList(true, pageIndex)
    }

    override fun refreshAndLoadComplete() {
        mView?.hotWyPtrClassicFrameLayout?.refreshComplete()
    }

    override fun setCanLoadMore(canLoad: Boolean) {
        mView?.hotLoadMoreRecyclerView?.setHasLoadMore(canLoad)
    }

    override fun setData(dataList: List<HotMoneyItem>) {
        val data = adapter?.getData()
        if (data != null) {
            // The size check only skips clearing a list that is already empty. Example: twenty
            // rows from two pages drop to the ten rows of a refreshed page 1.
            if (isRefresh && data.size > 0) {
                //移除掉之前缓存的数据，否则导致下拉刷新没有效果
                data.clear()
            }
            data.addAll(dataList)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun showEmptyView() {
        mView?.hotMultipleStatusLayout?.showEmpty()
    }

    override fun showErrorView() {
        mView?.hotMultipleStatusLayout?.showFail()
    }

    override fun showNoNetView() {
        mView?.hotMultipleStatusLayout?.showNet()
    }

    override fun hideEmptyView() {
        mView?.hotMultipleStatusLayout?.hideNotify()
    }

    // Reads pageIndex as it is when called, so each load path sets it before calling getDataList.
    // pageSize is fixed at 10, and hotGoodsFlag is sent as false.
    override fun getParameter(): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("pageNo", pageIndex)
        jsonObject.addProperty("pageSize", 10)
        jsonObject.addProperty("hotGoodsFlag", false)
        jsonObject.addProperty("lat", CommonUtils.lat)
        jsonObject.addProperty("lon", CommonUtils.lon)
        jsonObject.addProperty("shopUniqueId", getShopId())
        return jsonObject
    }

    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, activity!!)
    }

    override fun getShopId(): String {
        // The host must be HotMoneyActivity. Any other host makes this cast throw.
        return (activity as HotMoneyActivity).getShopId()
    }

    // After the toast, the host activity's refreshData runs.
    override fun showChangeHotMoney() {
        ToastUtil.showSuccessToast("设置爆款成功！", activity!!)
        (activity as HotMoneyActivity).refreshData()
    }

    override fun applyHotMoneyPermissionSuccess() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
