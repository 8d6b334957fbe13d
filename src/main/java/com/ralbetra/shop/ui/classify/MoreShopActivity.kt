/*
 * Shows a paged list of shops for one brand, with the brand taken from the launching intent, and
 * reloads it through the presenter on pull-to-refresh, retry click and load-more. initView reads
 * the intent, builds the title bar and list, asks for page 1 and then wires the listeners. Every
 * request goes through loadData with the current pageNo, and the presenter's reply arrives in
 * showResult, which appends rows or replaces them. pageNo, refreshing and firstLoad are shared
 * between the listeners and showResult. onResume and onPause time the visit and report it to
 * tracking.
 */
package com.ralbetra.shop.ui.classify

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.classify.MoreShopBean
import com.ralbetra.shop.data.bean.classify.MoreSubShopBean
import com.ralbetra.shop.ui.adapter.MoreShopAdapter
import com.ralbetra.shop.util.SkipToVrWebUtil
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.activity_more_shop.*

/**
 * 集团更多品牌门店
 */
class MoreShopActivity : BaseIMActivity<ClassifyPersenter>(), ClassifyContract.IClassifyView {

    private var shopList: ArrayList<MoreSubShopBean> = ArrayList()// 门店列表
    private var adapter: MoreShopAdapter? = null

    private var brandId: Int = 0
    private var brandName = ""
    private var pageNo = 1
    private var pageSize = 10
    private var firstLoad = true
    // Set only by pull-to-refresh, so that showResult clears the old rows before it adds the new
    // first page.
    private var refreshing = false
    private var startTime: Long = 0


    override fun getLayoutId(): Int {
        return R.layout.activity_more_shop
    }

    override fun registerPresenter(): Class<ClassifyPersenter> {
        return ClassifyPersenter::class.java
    }

    override fun showError(code: Int, message: String?) {
    }

    // The size checks use the total row count held by the adapter, not the size of the page just
    // received. For example, a first page of 3 rows gives a total below 5, so load-more is
    // switched off and its footer is hidden. A first page of 7 rows leaves the footer showing as
    // an end marker. A total of 10 or more keeps load-more on.
    override fun showResult(code: Int, data: Any?) {
        val adapters = adapter?.getData()
        if (refreshing) {
            adapters?.clear()
            refreshing = false
        }

        // Any reply that is not a MoreShopBean throws ClassCastException here.
        val moreShopList = data as MoreShopBean
        val list = moreShopList.list
        if (!list.isEmpty()) {
            adapters?.addAll(list)
            adapter?.notifyDataSetChanged()

            val size = adapters?.size
            if (size!! < 10) {
                if (pageNo == 1 && adapters?.size!! < 5) {
                    rv_shop?.setNoLoadMoreHideView(true)
                    rv_shop?.setHasLoadMore(false)
                } else {
                    hideLoadMore()
                }
            } else {
                rv_shop?.setHasLoadMore(true)
            }

            contentLayout.hideNotify()
        } else {
            // An empty first page shows the empty state, while an empty later page only ends
            // load-more.
            if (pageNo == 1) {
                contentLayout.showEmpty()
            } else {
                hideLoadMore()
            }
        }

        // Runs on every path, so the pull-to-refresh indicator always stops.
        refreshContent.refreshComplete()
    }

    override fun initView() {
        super.initView()

        setMiuiStatusBar()
        initIntent()
        initTitleBar()
        initRecyclerView()
        loadData()
        // Only the first request passes firstLoad as true to the presenter, and every later
        // request passes false.
        firstLoad = false
        initListeners()
    }

    override fun onClickEvent(v: View?) {
        super.onClickEvent(v)
    }

    private fun initIntent() {
        brandId = intent.getIntExtra("brandId", 0)
        brandName = intent.getStringExtra("brandName")
    }

    private fun initTitleBar() {
        common_bar.setTitle(brandName)
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }

        })
    }


    private fun initRecyclerView() {
        adapter = MoreShopAdapter(this, shopList)
        val manager = LinearLayoutManager(this)
        rv_shop.layoutManager = manager
        rv_shop.adapter = adapter
        rv_shop.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // The page number goes up before the request, and showResult appends the reply to
                // the rows already shown.
                pageNo++
                loadData()
            }
        })
    }


    private fun loadData() {
        val params = ParamsBuilder.create()
                .addNumber("brandId", brandId)
                .addNumber("cityId", BaseManager.userCityCode.toInt())
                .addNumber("pageNo", pageNo)
                .addNumber("pageSize", pageSize)
                .toJsonObject()
        // The presenter answers through showResult or showError, and this request code tags the
        // call.
        presenter.loadBrandShopList(REQUEST_CODE_SHOP_LIST, params, firstLoad)
    }

    // Stops further loading but keeps the footer visible as an end marker, and repaints the
    // footer's first child.
    private fun hideLoadMore() {
        rv_shop?.setNoLoadMoreHideView(false)
        rv_shop?.setNoLoadMoreHideViewFrist(true)
        rv_shop?.setHasLoadMore(false)
        (rv_shop?.getmLoadMoreView()?.footerView as RelativeLayout)?.getChildAt(0)
                ?.setBackgroundColor(resources!!.getColor(R.color.color_F5F5F5))
    }


    private fun initListeners() {
        contentLayout.setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                pageNo = 1
                loadData()
            }

        })

        refreshContent.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Flagged before the request so that the reply replaces the list instead of adding
                // to it.
                refreshing = true
                pageNo = 1
                loadData()
            }

        })

        adapter?.setOnItemClickListener(object : MoreShopAdapter.OnItemClick {
            override fun onItemClick(uniqueId: String, brandName: String) {
                SkipToVrWebUtil.toVrWebPage(this@MoreShopActivity, uniqueId, "", "", false, brandName)
                BuryPointUtils.trackClick(this@MoreShopActivity, "", "9206", uniqueId, "", brandName)

                val map = HashMap<String, String>()
                map["uniqueId"] = uniqueId
                map["brandName"] = brandName
                UMengEventUtils.sendEvent(this@MoreShopActivity, "", map)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        startTime = System.currentTimeMillis()
        BuryPointUtils.trackPvUv(this, "", "9204")
        UMengEventUtils.sendEvent(this, "")
    }

    override fun onPause() {
        super.onPause()
        // If the page resumed at 1000 ms and paused at 4000 ms, 3000 is reported.
        val stayTime = System.currentTimeMillis() - startTime;
        BuryPointUtils.trackStayTime(this, "", "9205", stayTime.toString())
        val map = HashMap<String, String>()
        map["stayTime"] = stayTime.toString()
        UMengEventUtils.sendEvent(this, "", map)
    }

    companion object {
        const val REQUEST_CODE_SHOP_LIST = 1001
    }

}
