/*
 * Shows one shop's coupon claim records in a paged list, with pull-to-refresh, load-more, a search
 * by phone-number suffix and write-off of single coupons. Every reload goes through the
 * presenter's getDataList, and results come back through the view callbacks here, most of all
 * setData. The fields pageIndex, isRefresh and searchText are shared state. Each trigger sets them
 * before calling the presenter, getParameter turns them into the request body, and setData uses
 * isRefresh to choose between replacing and appending.
 */
package com.ralbetra.park.business.ui.coupon

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.CouponRecordItem
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.CouponRecordAdapter
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.google.gson.JsonObject
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.business_activity_coupon_record.*

class CouponRecordActivity : BaseIMActivity<CouponRecordPresenter>(), CouponRecordContract.ICouponRecordView {

    // Read from the launching intent under COUPON_RECORD_SHOP_ID and sent as shopUniqueId with
    // every list request.
    private var shopId: String = ""
    // True when the next setData should replace the list, which happens on page-1 loads; false
    // when it should append, which happens on load-more pages.
    private var isRefresh: Boolean = true
    // Page number sent as pageNo. Every full reload resets it to 1, and each load-more raises it
    // by one.
    private var pageIndex: Int = 1
    // Last accepted phone-suffix filter. When it is empty, no mobileAfterFour property is sent.
    private var searchText: String = ""
    private var adapter: CouponRecordAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.business_activity_coupon_record
    }

    override fun registerPresenter(): Class<CouponRecordPresenter> {
        return CouponRecordPresenter::class.java
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        common_bar.setTitle("优惠券领取记录")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })

        shopId = intent.getStringExtra(COUPON_RECORD_SHOP_ID)
        adapter = CouponRecordAdapter(this, mutableListOf())
        // Row callbacks: write-off asks for confirmation before calling the presenter, and details
        // opens the coupon info screen.
        adapter?.listener = object : CouponRecordAdapter.OnCouponRecordListener {
            override fun onWriteOff(position: Int, item: CouponRecordItem) {
                val dialog = CommonDialog.Builder(this@CouponRecordActivity)
                dialog.withTitle("确认核销优惠券？")
                dialog.withSubtitle("核销后无法撤销")
                dialog.withRightButtonText("确定").withRightClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {
                        // A null coupon code is passed as an empty string.
                        presenter.couponWriteOff(item.couponCode ?: "")
                    }
                }).withLeftButtonText("取消").withLeftClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {
                    }
                }).show()
            }

            override fun onDetails(position: Int, item: CouponRecordItem) {
                // A missing couponId is passed as -1.
                CouponInfoActivity.startCouponInfoActivity(this@CouponRecordActivity, item.couponId ?: -1)
            }

        }
        hotLoadMoreRecyclerView.setLayoutManager(LinearLayoutManager(this))
        hotLoadMoreRecyclerView.setAdapter(adapter)
        hotLoadMoreRecyclerView.setNoLoadMoreHideView(false)
        hotLoadMoreRecyclerView.setNoLoadMoreHideViewFrist(true)
        hotLoadMoreRecyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // The page advances before the request so that getParameter sends the new number.
                // For example, after page 1, reaching the end asks for pageNo 2, and setData
                // appends its rows because isRefresh is false.
                pageIndex++
                isRefresh = false
                presenter.getDataList(false, pageIndex)
            }
        })

        // Make the load-more footer's content transparent
        val footerView = hotLoadMoreRecyclerView.getmLoadMoreView().footerView as RelativeLayout
        footerView.getChildAt(0).setBackgroundColor(0)

        // Pull-to-refresh restarts at page 1 in replace mode, but it passes false for isFirst,
        // unlike loadData and the retry below.
        hotWyPtrClassicFrameLayout.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pageIndex = 1
                isRefresh = true
                presenter.getDataList(false, pageIndex)
            }
        })

        // Retry from the empty, error or no-network state drops the search filter and reloads the
        // first page.
        hotMultipleStatusLayout.setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                searchText = ""
                hideEmptyView()
                pageIndex = 1
                isRefresh = true
                presenter.getDataList(true, pageIndex)
            }
        })
    }

    override fun initData() {
        super.initData()
        loadData()
    }

    // Search action: it scrolls to the top, checks the trimmed term, and then reloads from page 1
    // with that term.
    fun onCouponRecordClick(v: View) {
        (hotLoadMoreRecyclerView.getLayoutManager() as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        val text = search_bar.text.toString()
        // An empty term passes and clears the filter. For example, " 123 " trims to "123", which
        // has length 3, so a toast is shown and searchText keeps its old value.
        val term = text.trim()
        // The search term must be exactly the last four digits of a phone number
        if (!TextUtils.isEmpty(term) && term.length != 4) {
            ToastUtil.showSuccessToast("请输入手机号后四位", this)
            return
        }
        searchText = term
        loadData()
    }

    // Shared full reload used at start, after a search and after a write-off. It hides the status
    // overlay and restarts at page 1 in replace mode.
    private fun loadData() {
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

    // When isRefresh is true, the current rows are cleared first; otherwise the new page is
    // appended. For example, 10 rows plus a load-more page of 10 gives 20 rows. Nothing happens
    // while the adapter is null.
    override fun setData(dataList: MutableList<CouponRecordItem>) {
        adapter?.getData()?.let {
            if (isRefresh && it.size > 0) {
                it.clear()
            }
            it.addAll(dataList)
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

    // Builds the list request from current state: pageNo, a fixed pageSize of 10, shopUniqueId,
    // and mobileAfterFour only when a search term is set.
    override fun getParameter(): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("pageNo", pageIndex)
        jsonObject.addProperty("pageSize", 10)
        jsonObject.addProperty("shopUniqueId", shopId)
        if (!TextUtils.isEmpty(searchText)) {
            jsonObject.addProperty("mobileAfterFour", searchText)
        }
        return jsonObject
    }

    // Shows the message in a dialog whose two buttons have empty handlers.
    override fun showErrorView(msg: String?) {
        val dialog = CommonDialog.Builder(this)
        dialog.withTitle(msg ?: "")
        dialog.withCancelButtonVisible(false)
        dialog.withRightButtonText("确定").withRightClickListener(object : CommonDialog.OnClickListener {
            override fun onClick(v: View) {
            }
        }).withLeftButtonText("取消").withLeftClickListener(object : CommonDialog.OnClickListener {
            override fun onClick(v: View) {
            }
        }).show()
    }

    // After a write-off succeeds, the list is fetched again from page 1.
    override fun showScanSuccess() {
        ToastUtil.showSuccessToast("核销成功", this)
        loadData()
    }

    // Same dialog as showErrorView(msg), used for write-off failures.
    override fun showWriteOffErrorView(msg: String?) {
        val dialog = CommonDialog.Builder(this)
        dialog.withTitle(msg ?: "")
        dialog.withCancelButtonVisible(false)
        dialog.withRightButtonText("确定").withRightClickListener(object : CommonDialog.OnClickListener {
            override fun onClick(v: View) {
            }
        }).withLeftButtonText("取消").withLeftClickListener(object : CommonDialog.OnClickListener {
            override fun onClick(v: View) {
            }
        }).show()
    }

    companion object {
        const val COUPON_RECORD_SHOP_ID = "couponRecordShopId"
    }
}
