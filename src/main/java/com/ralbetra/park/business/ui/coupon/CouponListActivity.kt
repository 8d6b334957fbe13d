/*
 * Shows a paged list of coupons, with CouponListPresenter doing the loading: the presenter reads
 * the request body back from getParameter and pushes results into setData, the status layout and
 * the load-more switch. Every load first sets pageIndex and isRefresh, because getParameter and
 * setData read these fields rather than any call argument. Page 1 is requested again in onResume,
 * on pull-to-refresh and on the status layout's retry click, while reaching the end of the list
 * requests the next page.
 */
package com.ralbetra.park.business.ui.coupon

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralbetra.lib.loadmore.ILoadMoreView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.CouponListItem
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.CouponListAdapter
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.google.gson.JsonObject
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.business_activity_coupon_list.*

/**
 * 优惠券页面
 */
class CouponListActivity :BaseIMActivity<CouponListPresenter>(),CouponListContract.ICouponListView {

    // When true, setData replaces the shown items instead of appending; every reset to page 1 sets
    // it true and load-more sets it false.
    private var isRefresh: Boolean = true
    // Sent as pageNo; starts at 1 and grows by one on each load-more.
    private var pageIndex: Int = 1
    private var adapter: CouponListAdapter? = null
    //上次点击历史记录的时间
    private var clickLastTime: Long = 0
    //设置点击时间间隔为500ms
    private var clickTimeLength: Long = 500

    override fun getLayoutId(): Int {
        return R.layout.business_activity_coupon_list
    }

    override fun registerPresenter(): Class<CouponListPresenter> {
        return CouponListPresenter::class.java
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        common_bar.setTitle("我的优惠券")
        common_bar.setOnBackListener(object: NativeTitleBar.OnBackClickListener{
            override fun onBackClick(v: View) {
                finish()
            }
        })
        common_bar.setRightText("历史记录")
        common_bar.setOnRightClick(object: NativeTitleBar.OnRightClickListener{
            override fun onRightClick(v: View) {
                // 防止重复点击
                var timeNow= System.currentTimeMillis()
                if (timeNow-clickLastTime<clickTimeLength){
                    return
                }
                startActivity(Intent(this@CouponListActivity,CouponHistoryActivity::class.java))
                clickLastTime=timeNow
            }
        })
        // Starts empty; setData changes the adapter's own list in place, so this one instance
        // holds every loaded page.
        adapter = CouponListAdapter(this, ArrayList())
        hotLoadMoreRecyclerView.layoutManager=LinearLayoutManager(this)
        hotLoadMoreRecyclerView.adapter = adapter
        hotLoadMoreRecyclerView.setNoLoadMoreHideView(false)
        hotLoadMoreRecyclerView.setNoLoadMoreHideViewFrist(true)
        hotLoadMoreRecyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // Incremented before the request because getParameter reads this field; isFirst is
                // false, so the presenter ends with refreshAndLoadComplete instead of hideLoading.
                pageIndex++
                isRefresh = false
                presenter.getDataList(false, pageIndex)
            }
        })
        // The cast requires the footer to be a RelativeLayout; its first child is then made
        // transparent.
        val loadMoreView: ILoadMoreView = hotLoadMoreRecyclerView.getmLoadMoreView()
        (loadMoreView.footerView as RelativeLayout).getChildAt(0).setBackgroundColor(Color.TRANSPARENT)
        hotWyPtrClassicFrameLayout.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Pull-to-refresh reloads page 1 without the full loading indicator, so the
                // presenter closes the header through refreshAndLoadComplete.
                pageIndex = 1
                isRefresh = true
                presenter.getDataList(false, pageIndex)
            }
        })
        hotMultipleStatusLayout.setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick{
            override fun onRefresh() {
                // Retry from the empty, error or no-network state clears that state and reloads
                // page 1 with the loading indicator.
                hideEmptyView()
                pageIndex = 1
                isRefresh = true
                presenter.getDataList(true, pageIndex)
            }
        })
    }

    override fun initData() {
        super.initData()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the list is always reloaded from page 1.
        hideEmptyView()
        pageIndex = 1
        isRefresh = true
        presenter.getDataList(true, pageIndex)
    }

    override fun refreshAndLoadComplete() {
        hotWyPtrClassicFrameLayout.refreshComplete()
    }

    override fun setCanLoadMore(canLoad: Boolean) {
        hotLoadMoreRecyclerView.setHasLoadMore(canLoad)
    }

    override fun setData(dataList: MutableList<CouponListItem>) {
        val list = adapter?.getData()
        if (list != null) {
            // Clears only on a refresh, so a load-more of 10 items after 20 shown leaves 30 rows.
            if (isRefresh && list.size>0){
                list.clear()
            }
            list.addAll(dataList)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun showEmptyView() {
        hotMultipleStatusLayout.showEmpty()
    }

    override fun showErrorView() {
        hotMultipleStatusLayout.showFail()
    }

    override fun showNoNetView() {
        hotMultipleStatusLayout.showNet()
    }

    override fun hideEmptyView() {
        hotMultipleStatusLayout.hideNotify()
    }

    override fun getParameter(): JsonObject {
        var json= JsonObject()
        // pageSize stays 10 for every page.
        json.addProperty("pageNo",pageIndex)
        json.addProperty("pageSize",10)
        json.addProperty("writeOffStatus",1)
        return json;
    }

    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg,this)
    }
}
