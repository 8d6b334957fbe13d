/*
 * Shows a paged brand list filtered by category, with two category pickers built from the same
 * selectItems data: a three-column grid in a slide-in panel and a horizontal strip. initView sets
 * up the adapters and asks the presenter for page 1 of brands and for the category list. The
 * presenter answers through showResult or showError, and the request code tells the two requests
 * apart. Refresh, retry and category picks reset pageNo to 1 and reload; loadMore moves to the
 * next page. onResume and onPause together measure how long the screen stayed visible and report
 * it to analytics.
 */
package com.ralbetra.shop.ui.classify

import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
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
import com.ralbetra.shop.data.bean.classify.BrandBean
import com.ralbetra.shop.data.bean.classify.BrandCategoryBean
import com.ralbetra.shop.data.bean.classify.SubBrandBean
import com.ralbetra.shop.ui.adapter.BrandAdapter
import com.ralbetra.shop.ui.adapter.BrandSelectAdapter
import com.ralbetra.shop.ui.adapter.BrandTopSelectAdapter
import com.ralbetra.shop.util.SkipToVrWebUtil

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

import kotlinx.android.synthetic.main.activity_brand.*

class BrandActivity : BaseIMActivity<ClassifyPersenter>(), OnLoadMoreListener, ClassifyContract.IClassifyView {


    private var brandAdapter: BrandAdapter? = null
    private var selectAdapter: BrandSelectAdapter? = null
    private var topSelectAdapter: BrandTopSelectAdapter? = null
    // Category filter sent with each brand request; 0 means the "all" entry at picker index 0.
    private var showCategoryId = 0
    // Set before a page-1 reload so the next brand result clears the shown list instead of
    // appending to it. It is cleared there or in showError.
    private var refreshing = false
    // Milliseconds timestamp from onResume; onPause subtracts it to get the stay time.
    private var resumeTime = 0L

    private val brandList = ArrayList<SubBrandBean>()
    private var selectItems = ArrayList<SubBrandBean>()
    // 1-based page for the next request. loadMore increments it before requesting, and showError
    // can step it back.
    private var pageNo = 1
    private var pageSize = 10
    // True only until the first brand result arrives. It is passed as the last argument of
    // loadBrandList.
    private var showLoading = true

    // Request codes passed to the presenter and echoed back into showResult and showError.
    companion object {
        const val BRAND_CATEGORY_REQUEST = 1001
        const val BRAND_LIST_REQUEST = 1002
    }
    override fun onClickEvent(paramView: View?) {
        super.onClickEvent(paramView)
        when(paramView?.id){
            R.id.iv_all_brand-> showBrandPanel()
            R.id.iv_close-> hideBrandPanel()
        }
    }

    override fun registerPresenter(): Class<ClassifyPersenter> {
        return ClassifyPersenter::class.java
    }

    // The adapters are created before the first requests so showResult has lists to fill. toInt()
    // on userCityCode throws NumberFormatException if the code is not numeric.
    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        initTitleBar()
        initBrandList()
        initSelectLists()
        requestBrandList()
        presenter.loadBrandClassify(BRAND_CATEGORY_REQUEST,BaseManager.userCityCode.toInt(),false)
        initListeners()
        initOnClickListener(R.id.iv_all_brand,R.id.iv_close)
    }

    override fun showResult(requestCode: Int, result: Any?) {
        when(requestCode){
            BRAND_CATEGORY_REQUEST->{
                // result must be an ArrayList, or this cast throws ClassCastException.
                val list = result as ArrayList<BrandCategoryBean>
                selectItems.clear()
                selectAdapter?.getData()?.clear()
                topSelectAdapter?.getData()?.clear()
                // Synthetic first entry with id 0 that stands for all categories. Because of it,
                // the category at list position i sits at picker index i+1.
                val defaultAll = SubBrandBean(0,0,"","","",false,true,ArrayList(),"")
                selectItems.add(defaultAll)
                selectAdapter?.getData()?.add(defaultAll)
                topSelectAdapter?.getData()?.add(defaultAll)
                list.forEach {
                    val bean = SubBrandBean(it.categoryId,it.categoryId,it.categoryName,"","",
                        false,false,ArrayList(),"")
                    selectItems.add(bean)
                    selectAdapter?.getData()?.add(bean)
                    topSelectAdapter?.getData()?.add(bean)
                }
                selectAdapter?.notifyDataSetChanged()
                topSelectAdapter?.notifyDataSetChanged()
            }
            BRAND_LIST_REQUEST->{
                showLoading = false
                val showList = brandAdapter?.getData()
                // On a refresh the old rows are dropped first, so page 1 replaces the list rather
                // than extending it.
                if (refreshing) {
                    showList?.clear()
                    refreshing = false
                }
                val brandBean = result as BrandBean
                val list = brandBean.list
                if (list.isNotEmpty()) {
                    showList?.addAll(list)
                    brandAdapter?.notifyDataSetChanged()
                    // Traces with pageSize 10. If page 1 returns 3 rows, the footer is hidden and
                    // loading stops. If page 1 returns 7 rows, the "no more" footer shows. If page
                    // 1 returns 10 rows with total 10, the footer shows with no extra request.
                    // With total 25, load-more stays on.
                    if (list.size < pageSize) {
                        if (pageNo == 1 && list.size < 5) {
                            rv_brand?.setNoLoadMoreHideView(true)
                            rv_brand?.setHasLoadMore(false)
                        } else {
                            showNoMoreFooter()
                        }
                    } else if (pageNo == 1 && brandBean.total == pageSize) {
                        showNoMoreFooter()
                    } else {
                        rv_brand?.setHasLoadMore(true)
                    }
                    contentLayout.hideNotify()
                } else {
                    // An empty first page shows the empty state. An empty later page just ends
                    // paging with the footer.
                    if (pageNo == 1) {
                        contentLayout.showEmpty()
                    } else {
                        showNoMoreFooter()
                    }
                }
                // Called on every list result so the pull-to-refresh header always closes.
                refreshContent.refreshComplete()
            }
        }
    }

    // Ends paging and tints the first child of the footer. The !! throws NullPointerException if
    // rv_brand or its load-more view is null.
    private fun showNoMoreFooter() {
        rv_brand?.setNoLoadMoreHideView(false)
        rv_brand?.setNoLoadMoreHideViewFrist(true)
        rv_brand?.setHasLoadMore(false)
        val footerView: RelativeLayout = rv_brand?.getmLoadMoreView()!!.footerView as RelativeLayout
        val child = footerView.getChildAt(0)
        child?.setBackgroundColor(resources.getColor(R.color.color_F5F5F5))
    }

    private fun initTitleBar() {
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })
    }

    /**
     * 初始化brandList
     */
    private fun initBrandList() {
        // The activity is the load-more listener, so scrolling to the end calls loadMore.
        rv_brand.setOnLoadMoreListener(this)
        val layoutManager = LinearLayoutManager(this)
        rv_brand.layoutManager = layoutManager
        // Later pages are added through brandAdapter.getData(), and then the adapter is notified.
        brandAdapter = BrandAdapter(this, brandList)
        rv_brand.adapter = brandAdapter
    }

    /**
     * 初始化选择列表
     */
    private fun initSelectLists() {
        //全部品牌选择列表
        val layoutManager = GridLayoutManager(this, 3)
        // Both picker adapters are built from selectItems, and index 0 of each is the "all" entry.
        selectAdapter = BrandSelectAdapter(this, selectItems)
        rv_brand_all.layoutManager = layoutManager
        rv_brand_all.adapter = selectAdapter
        //顶部品牌选择列表
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        topSelectAdapter = BrandTopSelectAdapter(this, selectItems)
        rv_brand_top.layoutManager = linearLayoutManager
        rv_brand_top.adapter = topSelectAdapter
    }

    // Reads the current pageNo, pageSize and showCategoryId, so callers set those first.
    private fun requestBrandList() {
        val params = ParamsBuilder.create()
            .addNumber("pageNo", pageNo)
            .addNumber("pageSize", pageSize)
            .addNumber("showCategoryId", showCategoryId)
            .addNumber("cityId", BaseManager.userCityCode.toInt())
            .toJsonObject()
        presenter.loadBrandList(BRAND_LIST_REQUEST,params,showLoading)
    }

    private fun initListeners() {
        // The retry button asks for page 1 again without setting refreshing.
        contentLayout.setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                pageNo = 1
                requestBrandList()
            }
        })
        // Pull-to-refresh sets refreshing so the page-1 result replaces the list.
        refreshContent.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                refreshing = true
                pageNo = 1
                requestBrandList()
            }
        })
        brandAdapter?.setOnItemClickListener(object : BrandAdapter.OnItemClick {
            override fun onBrandClick(brandId: Int, brandName: String,uniqueId:String,type:Int) {
                // Type 0 returns at once, so nothing is tracked for it. Type 1 opens the VR web
                // page with uniqueId. Any other type opens MoreShopActivity with brandId and
                // brandName extras.
                when(type){
                    0->return
                    1->SkipToVrWebUtil.toVrWebPage(this@BrandActivity,uniqueId,"","",BaseManager.hasToken(),brandName)
                    else->{
                        val intent = Intent(this@BrandActivity, MoreShopActivity::class.java)
                        intent.putExtra("brandId", brandId)
                        intent.putExtra("brandName", brandName)
                        startActivity(intent)
                    }
                }
                BuryPointUtils.trackClick(this@BrandActivity,"","9190",
                    brandId.toString(),"",brandName)
                val map: HashMap<String, Any> = HashMap()
                map["ids"] = brandId.toString()
                map["brandName"] = brandName
                UMengEventUtils.sendEvent(this@BrandActivity,"", (map))
            }
        })
        selectAdapter?.setOnItemClickListener(object : BrandSelectAdapter.OnItemClick {
            override fun onBrandSelected(brandId: Int, brandName: String, index: Int) {
                if (selectItems.size > 0) {
                    hideBrandPanel()
                    // Index 0 sends 0. Any other index sends that entry's id; for example, picking
                    // index 2 sends selectItems[2].id.
                    showCategoryId = if (index == 0) 0 else selectItems[index].id
                    selectAdapter?.getData()?.forEach {
                        it.isSelect = false
                    }
                    // Flags are reset on every entry first, so exactly one entry in this adapter's
                    // data is marked selected. Both adapters are then redrawn.
                    selectAdapter?.getData()!![index].isSelect = true
                    selectAdapter?.notifyDataSetChanged()
                    topSelectAdapter?.notifyDataSetChanged()
                    refreshing = true
                    pageNo = 1
                    requestBrandList()
                    // Keeps the top strip showing the same pick. Load-more stays off until
                    // showResult sets it again for the new first page.
                    rv_brand_top.scrollToPosition(index)
                    rv_brand?.setNoLoadMoreHideView(true)
                    rv_brand?.setHasLoadMore(false)

                }
                BuryPointUtils.trackClick(this@BrandActivity,"","9201",brandId.toString(),"",
                    brandName)
                val map: HashMap<String, Any> = HashMap()
                map["ids"] = brandId
                map["brandName"] = brandName
                UMengEventUtils.sendEvent(this@BrandActivity, "",(map))
            }
        })
        topSelectAdapter?.setOnItemClickListener(object : BrandTopSelectAdapter.OnItemClick {
            override fun onBrandSelected(brandId: Int, brandName: String, index: Int) {
                if (selectItems.size > 0) {
                    // Same flow as the grid picker, but the panel is not hidden and the strip is
                    // not scrolled.
                    showCategoryId = if (index == 0) 0 else selectItems[index].id
                    topSelectAdapter?.getData()?.forEach {
                        it.isSelect = false
                    }
                    topSelectAdapter?.getData()!![index].isSelect = true
                    topSelectAdapter?.notifyDataSetChanged()
                    selectAdapter?.notifyDataSetChanged()
                    refreshing = true
                    pageNo = 1
                    requestBrandList()
                    rv_brand?.setNoLoadMoreHideView(true)
                    rv_brand?.setHasLoadMore(false)

                }
                BuryPointUtils.trackClick(this@BrandActivity,"","9201",brandId.toString(),"",
                    brandName)
                val map: HashMap<String, Any> = HashMap()
                map["ids"] = brandId
                map["brandName"] = brandName
                UMengEventUtils.sendEvent(this@BrandActivity,"",(map))
            }
        })
    }

    // Advances the page before requesting. showResult appends the rows because refreshing is
    // false.
    override fun loadMore() {
        pageNo++
        requestBrandList()
    }

    // Only brand-list failures are handled here; category failures are ignored. The header closes
    // and the page step is undone. Example: loadMore moves pageNo from 2 to 3, the request fails,
    // pageNo goes back to 2, and the next loadMore asks for page 3 again. On a refresh, pageNo
    // stays 1.
    override fun showError(requestCode: Int, message: String?) {
        if (requestCode == BRAND_LIST_REQUEST) {
            refreshContent.refreshComplete()
            if (!refreshing && pageNo > 1) pageNo--
            refreshing = false
        }
    }

    // Starts the enter animation, then makes the panel visible.
    private fun showBrandPanel(){
        val animation = AnimationUtils.loadAnimation(this, R.anim.pop_enter_anim)
        layout_brand.startAnimation(animation)
        layout_brand.visibility = View.VISIBLE
    }

    // Plays the exit animation while the panel is set to GONE.
    private fun hideBrandPanel(){
        val animation = AnimationUtils.loadAnimation(this, R.anim.pop_exit_anim)
        layout_brand.startAnimation(animation)
        layout_brand.visibility = View.GONE
    }

    // Records the resume time and reports a page view.
    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()

        BuryPointUtils.trackPvUv(this,"","9188")
        UMengEventUtils.sendEvent(this,"")
    }

    override fun onPause() {
        super.onPause()
        // Example: resumed at 1000 ms and paused at 6000 ms gives a stay time of "5000", sent to
        // both trackers.
        val stayTime = System.currentTimeMillis() - resumeTime
        BuryPointUtils.trackStayTime(this,"","9189",stayTime.toString())
        val map: HashMap<String, Any> = HashMap()
        map["stayTime"] = stayTime.toString()
        UMengEventUtils.sendEvent(this,"",(map))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_brand
    }


}
