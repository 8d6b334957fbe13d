/*
 * Shows a paged, searchable list of goods, optionally limited to a shop whose id comes in the
 * launching intent, and returns the adapter's selected item when the title bar's confirm button is
 * tapped. Pull-to-refresh, the retry button and the search button reset to page 1 and mark a
 * refresh, while load-more moves to the next page and marks an append. The presenter reads the
 * query back through getParameter, so pageIndex and searchText must be set before each
 * getGoodsData call.
 */
package com.ralbetra.park.business.ui.coupon

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.VRGoodsItem
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.SelectGoodsAdapter
import com.ralbetra.park.business.utils.CommonUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.google.gson.JsonObject

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

import kotlinx.android.synthetic.main.business_activity_select_goods.*

/**
 * 选择商品
 */
class SelectGoodsActivity : BaseIMActivity<SelectGoodsPresenter>(), SelectGoodsContract.ISelectGoodsView {
    // Set only when the intent carries SELECT_GOODS_SHOP_ID_KEY; while null or empty, getParameter
    // sends no shopUniqueId.
    private var shopId: String? = null
    // One-based page number sent as pageNo; reset to 1 on every refresh, retry or search.
    private var pageIndex = 1
    // Tells setGoodsData whether an arriving page replaces the list (true) or is appended to it
    // (false).
    private var isRefresh = true
    // Read from the search bar only when the search button is tapped, so typing alone does not
    // change the query.
    private var searchText = ""
    private lateinit var adapter: SelectGoodsAdapter

    override fun getLayoutId(): Int {
        return R.layout.business_activity_select_goods
    }

    override fun registerPresenter(): Class<SelectGoodsPresenter> {
        return SelectGoodsPresenter::class.java
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        common_bar.setTitle("选择商品")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })
        common_bar.setRightText("确认")
        common_bar.setRightTextColor(Color.parseColor("#345CDC"))
        common_bar.setOnRightClick(object : NativeTitleBar.OnRightClickListener {
            override fun onRightClick(v: View) {
                val intent = Intent()
                // The caller reads the selected item from the result under
                // SELECT_GOODS_RESULT_KEY.
                intent.putExtra(SELECT_GOODS_RESULT_KEY, adapter.selectedItem)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        if (intent.extras != null && intent.extras.containsKey(SELECT_GOODS_SHOP_ID_KEY)) {
            shopId = intent.extras.getString(SELECT_GOODS_SHOP_ID_KEY)
        }
        adapter = SelectGoodsAdapter(this@SelectGoodsActivity, mutableListOf())
        star_service_list.layoutManager = LinearLayoutManager(this@SelectGoodsActivity)
        star_service_list.adapter = adapter
        star_service_list.setNoLoadMoreHideView(false)
        star_service_list.setNoLoadMoreHideViewFrist(true)
        star_service_list.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // The page is advanced before the request because the presenter takes pageNo from
                // getParameter; false makes the presenter end with refreshAndLoadComplete instead
                // of hideLoading.
                pageIndex++
                isRefresh = false
                presenter.getGoodsData(false, pageIndex)
            }
        })
        val footerView = star_service_list.getmLoadMoreView().footerView as RelativeLayout
        footerView.getChildAt(0).setBackgroundColor(Color.TRANSPARENT)
        refreshContent.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pageIndex = 1
                isRefresh = true
                // False here so the presenter finishes the pull gesture rather than dismissing a
                // loading view.
                presenter.getGoodsData(false, pageIndex)
            }
        })
        contentLayout.setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                hideEmptyView()
                pageIndex = 1
                isRefresh = true
                presenter.getGoodsData(true, pageIndex)
            }
        })
        search_text.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Search restarts at page 1 with isRefresh set, so the results replace the current
                // list.
                searchText = search_bar.text.toString().trim()
                hideEmptyView()
                pageIndex = 1
                isRefresh = true
                presenter.getGoodsData(true, pageIndex)
            }
        })
    }

    override fun initData() {
        super.initData()
        presenter.getGoodsData(true, pageIndex)
    }

    override fun setGoodsData(dataList: MutableList<VRGoodsItem>) {
        // If the adapter's list is null the page is dropped. Example: with 25 items shown and 10
        // arriving, a refresh leaves 10 and a load-more leaves 35.
        adapter.getData()?.run {
            if (isRefresh && this.size > 0) {
                this.clear()
            }
            this.addAll(dataList)
            adapter.notifyDataSetChanged()
        }
    }

    override fun refreshAndLoadComplete() {
        refreshContent.refreshComplete()
    }

    override fun setCanLoadMore(canLoad: Boolean) {
        star_service_list.setHasLoadMore(canLoad)
    }

    override fun showEmptyView() {
        contentLayout.showEmpty()
    }

    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, this)
    }

    override fun showErrorView() {
        contentLayout.showFail()
    }

    override fun showNoNetView() {
        contentLayout.showNet()
    }

    override fun hideEmptyView() {
        contentLayout.hideNotify()
    }

    override fun getParameter(): JsonObject {
        val params = JsonObject()
        params.addProperty("pageNo", pageIndex)
        // Page size is fixed at 10; the presenter decides whether more pages exist by comparing
        // pageIndex with the returned page count.
        params.addProperty("pageSize", 10)
        params.addProperty("lat", CommonUtils.lat)
        params.addProperty("lon", CommonUtils.lon)
        params.addProperty("name", searchText)
        params.addProperty("tagStatus", 40)

        if (!TextUtils.isEmpty(shopId)) {
            params.addProperty("shopUniqueId", shopId)
        }

        return params
    }

    companion object {
        const val SELECT_GOODS_RESULT_KEY = "selectGoodsKey"
        const val SELECT_GOODS_SHOP_ID_KEY = "selectGoodsShopId"
    }
}
