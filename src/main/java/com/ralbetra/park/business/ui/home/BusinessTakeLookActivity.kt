/*
 * Shows a paged list of take-look items under a header of visit counts, plus a switch, all driven
 * by TakeLookPresenter through the TakeLookContract view callbacks. initView wires
 * pull-to-refresh, load-more, the retry click and the switch, then asks for page 1 and the header
 * counts. pageIndex and isRefresh are shared state. Refresh paths reset to page 1 and set
 * isRefresh so setData replaces the list, while loadMore moves to the next page and clears it so
 * setData appends. getParameter reports the current pageIndex, so each path updates it before
 * calling the presenter.
 */
package com.ralbetra.park.business.ui.home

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
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.TakeLookAdapter
import com.ralbetra.park.business.ui.fragment.TakeLookContract
import com.ralbetra.park.business.ui.fragment.TakeLookPresenter
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.google.gson.JsonObject

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

class BusinessTakeLookActivity : BaseIMActivity<TakeLookPresenter>(), OnLoadMoreListener, TakeLookContract.ITakeLookView, MultipleStatusLayout.OnRefreshClick {

    override fun getLayoutId(): Int =
        R.layout.business_activity_take_look

    override fun registerPresenter(): Class<TakeLookPresenter> {
        return TakeLookPresenter::class.java
    }

    private lateinit var wyPtrClassicFrameLayout: WyPtrClassicFrameLayout
    private lateinit var loadMoreRecyclerView: LoadMoreRecyclerView
    private lateinit var multipleStatusLayout: MultipleStatusLayout
    private lateinit var adapter: TakeLookAdapter
    /**
     * Starts at 1. Both refresh paths reset it and loadMore increments it.
     */
    private var pageIndex: Int = 1
    private var isRefresh = true//是否是刷新操作
    /**
     * Public flag set by showEmptyView and cleared by each setData call.
     */
    var isNoData: Boolean = false
    private lateinit var headView : View

    override fun initView() {
        super.initView()
        // 设置小米沉浸式状态栏
        setMiuiStatusBar()

        findViewById<NativeTitleBar>(R.id.common_bar).setTitle("我的带逛")
        findViewById<NativeTitleBar>(R.id.common_bar).setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })
        wyPtrClassicFrameLayout = findViewById<WyPtrClassicFrameLayout>(R.id.refreshContent)
        loadMoreRecyclerView = findViewById<LoadMoreRecyclerView>(R.id.star_service_list)
        multipleStatusLayout = findViewById<MultipleStatusLayout>(R.id.contentLayout)
        // Inflating with a null parent drops the layout's own root params, so full-width params
        // are set explicitly on the next line.
        headView = LayoutInflater.from(this).inflate(R.layout.business_layout_take_look_head,null)
        headView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.adapter = TakeLookAdapter(this, ArrayList())

        loadMoreRecyclerView.layoutManager = LinearLayoutManager(this)
        loadMoreRecyclerView.adapter = adapter
        loadMoreRecyclerView.setNoLoadMoreHideView(false)
        loadMoreRecyclerView.setNoLoadMoreHideViewFrist(false)
        loadMoreRecyclerView.setOnLoadMoreListener(this)
        loadMoreRecyclerView.addHeaderView(headView)
        // Pull-to-refresh reloads page 1 in replace mode and passes false as the first argument,
        // unlike the initial load and the retry click, which pass true.
        wyPtrClassicFrameLayout.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pageIndex = 1
                isRefresh = true
                presenter.getDataList(false, pageIndex)
                presenter.getGuideInfo()
            }
        })
        multipleStatusLayout.setOnRefreshClick(this)
        //获取当前开关
        setSWView(BaseManager.isGuideRealtimeFlag)
        // A click listener rather than a checked-change listener, so the programmatic setChecked
        // in setSWView does not send setGuideEnable back to the presenter.
        findViewById<Switch>(R.id.take_look_sw).setOnClickListener(View.OnClickListener {
            presenter.setGuideEnable(findViewById<Switch>(R.id.take_look_sw).isChecked)
        })

        // The first load uses the pageIndex of 1 set on the field.
        presenter.getDataList(true, pageIndex)
        presenter.getGuideInfo()
    }


    /**
     * After pages 1 and 2 have loaded, this requests page 3. Clearing isRefresh makes setData
     * append rather than replace.
     */
    override fun loadMore() {
        pageIndex++
        isRefresh = false
        presenter.getDataList(false, pageIndex)
    }

    /**
     * Retry from the status layout hides the notice first, then reloads page 1 and the header
     * counts.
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

    /**
     * With isRefresh true, any existing rows are cleared before the new ones are added. For
     * example, 10 old rows plus 10 new ones give 10 rows on refresh and 20 after a load-more.
     * Nothing changes if the adapter returns null data.
     */
    override fun setData(dataList: List<TakeLookItem>) {
        isNoData = false
        //数据刷新
        adapter.getData()?.let {
            if (isRefresh && it.size > 0) it.clear()
            it.addAll(dataList)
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

    /**
     * The page size is fixed at 10. pageNo follows pageIndex, so after two loadMore calls it is 3.
     */
    override fun getParameter(): JsonObject {
            return JsonObject().apply {
                addProperty("pageNo", pageIndex)
                addProperty("pageSize",10)
                addProperty("own", true)
            }
        }

    /**
     * This variant only toasts the message and leaves the status layout unchanged.
     */
    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg,this)
    }

    override fun setSWView(isSW: Boolean) {
        findViewById<Switch>(R.id.take_look_sw).setChecked(isSW)
    }

    /**
     * Any null count is shown as "0".
     */
    override fun setGuideInfo(data: GuideNumBean) {
        headView.findViewById<TextView>(R.id.take_look_head_day_num_tv).setText((data.todayNum?:0).toString())
        headView.findViewById<TextView>(R.id.take_look_head_week_num_tv).setText((data.weekNum?:0).toString())
        headView.findViewById<TextView>(R.id.take_look_head_mouth_num_tv).setText((data.monthNum?:0).toString())
        headView.findViewById<TextView>(R.id.take_look_head_all_num_tv).setText((data.totalNum?:0).toString())
    }

}
