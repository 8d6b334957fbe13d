/*
 * Shows a paged list of TakeLookItem rows under a header of guide counts, with a switch that sets
 * whether the guide is enabled. Loads start in four places: initView, the retry click (onRefresh),
 * pull-to-refresh and load more. Each sets pageIndex and isRefresh before it calls the presenter.
 * getParameter builds the request body from the current pageIndex. setData then replaces or
 * appends rows, depending on isRefresh.
 */
package com.ralbetra.park.business.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.lib.refresh.WyPtrClassicFrameLayout
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GuideNumBean
import com.ralbetra.park.business.data.bean.TakeLookItem
import com.ralbetra.park.business.ui.adapter.TakeLookAdapter
import com.ralbetra.park.foundation.ui.base.BaseMvpFragment
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.google.gson.JsonObject
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

class TakeLookFragment : BaseMvpFragment<TakeLookPresenter>(), OnLoadMoreListener, TakeLookContract.ITakeLookView,
    MultipleStatusLayout.OnRefreshClick{
    /**
     * It is true for page-1 loads, so setData replaces the rows; loadMore sets it false so that
     * new rows are appended.
     */
    private var isRefresh = true
    override fun getLayoutId(): Int {
        return R.layout.business_fragment_take_look
    }
    /**
     * A 1-based page counter read by getParameter. It goes back to 1 on every refresh path and
     * goes up by one on each load more.
     */
    private var pageIndex = 1
    private lateinit var wyPtrClassicFrameLayout: WyPtrClassicFrameLayout
    private lateinit var loadMoreRecyclerView: LoadMoreRecyclerView
    private lateinit var multipleStatusLayout: MultipleStatusLayout
    private lateinit var headView : View
    private lateinit var mView: View
    private lateinit var adapter: TakeLookAdapter
    override fun registerPresenter(): Class<TakeLookPresenter> = TakeLookPresenter::class.java
    /**
     * Set true by showEmptyView and false by setData; nothing in this class reads it.
     */
    var isNoData = false
    override fun initView(view: View) {
        super.initView(view)
        mView = view
        wyPtrClassicFrameLayout = view.findViewById(R.id.refreshContent)
        loadMoreRecyclerView = view.findViewById(R.id.star_service_list)
        multipleStatusLayout = view.findViewById(R.id.contentLayout)
        // The header is inflated with no parent, so the XML root's layout params are dropped, and
        // the next line sets full width by hand.
        headView = LayoutInflater.from(activity).inflate(R.layout.business_layout_take_look_head,null)
        headView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        adapter = TakeLookAdapter(activity!!, mutableListOf())
        loadMoreRecyclerView.layoutManager = LinearLayoutManager(activity)
        loadMoreRecyclerView.adapter = adapter
        loadMoreRecyclerView.setNoLoadMoreHideView(false)
        loadMoreRecyclerView.setNoLoadMoreHideViewFrist(false)
        loadMoreRecyclerView.setOnLoadMoreListener(this)
        loadMoreRecyclerView.addHeaderView(headView)
        wyPtrClassicFrameLayout.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Pull-to-refresh reloads page 1 and the guide counts as well, but it passes false
                // for isFirst, unlike onRefresh.
                pageIndex = 1
                isRefresh = true

                presenter.getDataList(false, pageIndex)
                presenter.getGuideInfo()

            }

        })
        multipleStatusLayout.setOnRefreshClick(this)
        // The switch starts from BaseManager.isGuideRealtimeFlag until the presenter calls
        // setSWView.
        setSWView(BaseManager.isGuideRealtimeFlag)
        // Click listeners run after the Switch has toggled, so isChecked is already the new value
        // sent to the presenter.
        view.findViewById<Switch>(R.id.take_look_sw).setOnClickListener {
            presenter.setGuideEnable(mView.findViewById<Switch>(R.id.take_look_sw).isChecked)
        }
        presenter.getDataList(true, pageIndex)
        presenter.getGuideInfo()
    }

    override fun loadMore() {
        // The counter goes up before the request so that getParameter reports the next page; after
        // page 1 it sends pageNo 2.
        pageIndex++
        isRefresh = false
        presenter.getDataList(false, pageIndex)
    }

    /**
     * The retry click from the status layout hides the notice first, then reloads page 1 with
     * isFirst true.
     */
    override fun onRefresh() {
        hideEmptyView()
        pageIndex = 1
        isRefresh = true
        presenter.getDataList(true, pageIndex)
        presenter.getGuideInfo()
    }

    override fun refreshAndLoadComplete() {
        wyPtrClassicFrameLayout.refreshComplete()
    }

    override fun setCanLoadMore(canLoad: Boolean) {
        loadMoreRecyclerView.setHasLoadMore(canLoad)
    }

    override fun setData(dataList: List<TakeLookItem>) {
        isNoData = false
        val data = adapter.getData()
        // If the adapter's data is null, the new rows are dropped and nothing is redrawn.
        if (data != null) {
            // With 10 rows shown and 10 arriving, a refresh leaves 10 rows and a load more leaves
            // 20.
            if (isRefresh && data.size > 0) {
                data.clear()
            }
            data.addAll(dataList)
            adapter.notifyDataSetChanged()
        }
    }

    override fun showEmptyView() {
        isNoData = true
        multipleStatusLayout.showEmpty()
    }

    override fun showErrorView() {
        multipleStatusLayout.showFail()
    }

    override fun showNoNetView() {
        multipleStatusLayout.showNet()
    }

    override fun hideEmptyView() {
        multipleStatusLayout.hideNotify()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getParameter(): JsonObject {
        val jo =  JsonObject()
        jo.addProperty("pageNo",pageIndex)
        // Each request asks for a fixed 10 items, together with the current pageNo and own set to
        // true.
        jo.addProperty("pageSize",10)
        jo.addProperty("own",true)
        return jo
    }

    /**
     * activity!! throws if the message arrives after the fragment is detached.
     */
    override fun showErrorView(msg: String?) {
        //显示失败信息
        ToastUtil.showSuccessToast(msg, activity!!)
    }

    override fun setSWView(isSW: Boolean) {
        mView.findViewById<Switch>(R.id.take_look_sw).isChecked = isSW
    }

    override fun setGuideInfo(data: GuideNumBean) {
        // Missing counts show as 0 rather than the text "null".
        headView.findViewById<TextView>(R.id.take_look_head_day_num_tv).text = (data.todayNum?:0).toString()
        headView.findViewById<TextView>(R.id.take_look_head_week_num_tv).text = (data.weekNum?:0).toString()
        headView.findViewById<TextView>(R.id.take_look_head_mouth_num_tv).text = (data.monthNum?:0).toString()
        headView.findViewById<TextView>(R.id.take_look_head_all_num_tv).text = (data.totalNum?:0).toString()
    }
}
