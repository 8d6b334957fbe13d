/*
 * Shows one paged list of past coupons, expired or used according to the type passed to
 * newInstance. Every trigger sets pageIndex and isRefresh before calling the presenter's
 * getDataList: lazy first load, pull-to-refresh, retry click and load-more. getParameter turns
 * pageIndex and type into the request body. setData reads isRefresh to either replace or append
 * rows. The remaining contract methods drive the pull-to-refresh frame, the load-more footer and
 * the status layout.
 */
package com.ralbetra.park.business.ui.coupon

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.lib.refresh.WyPtrClassicFrameLayout
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.CouponListItem
import com.ralbetra.park.business.frame.BaseLazyLoadFragment
import com.ralbetra.park.business.ui.adapter.CouponHistoryAdapter
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.google.gson.JsonObject
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

class CouponHistoryFragment : BaseLazyLoadFragment<CouponHistoryPresenter>(), CouponHistoryContract.ICouponHistoryView {

    override fun getLayoutId(): Int {
        return R.layout.business_fragment_coupon_history
    }

    override fun registerPresenter(): Class<CouponHistoryPresenter> {
        return CouponHistoryPresenter::class.java
    }

    private var mView: View? = null
    private var adapter: CouponHistoryAdapter? = null
    /**
     * True when the next setData should replace the list, false when it should append a page.
     */
    private var isRefresh = true
    private var pageIndex = 1
    /**
     * 1 means expired and 2 means used; it is read from the arguments in onCreate.
     */
    private var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1 only when there are no arguments. A Bundle without the key gives 0,
        // which getParameter maps to writeOffStatus 2.
        type = arguments?.getInt(COUPON_HISTORY_TYPE_KEY) ?: 1
    }

    override fun initView(view: View) {
        super.initView(view)
        mView = view
        view.let {
            adapter = CouponHistoryAdapter(activity!!, arrayListOf(), type)
            it.findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).layoutManager = LinearLayoutManager(activity)
            it.findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).adapter = adapter
            it.findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).setNoLoadMoreHideView(false)
            it.findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).setNoLoadMoreHideViewFrist(true)
            it.findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun loadMore() {
                    // Moves to the next page in append mode; for example, after page 1 this
                    // requests page 2, and setData adds its rows after the existing ones.
                    pageIndex++
                    isRefresh = false
                    presenter.getDataList(false, pageIndex)
                }
            })

            // The cast throws if the footer is not a RelativeLayout; its first child is given a
            // transparent background.
            val footerView = it.findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).getmLoadMoreView().footerView as RelativeLayout
            footerView.getChildAt(0).setBackgroundColor(Color.TRANSPARENT)

            //刷新加载
            it.findViewById<WyPtrClassicFrameLayout>(R.id.hotWyPtrClassicFrameLayout).setPtrHandler(object : PtrDefaultHandler() {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    pageIndex = 1
                    isRefresh = true
                    // Pull-to-refresh restarts at page 1 but passes false, while the first load
                    // and retry click pass true.
                    presenter.getDataList(false, pageIndex)
                }
            })

            //点击刷新
            it.findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout).setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
                override fun onRefresh() {
                    hideEmptyView()
                    pageIndex = 1
                    isRefresh = true
                    presenter.getDataList(true, pageIndex)
                }
            })

        }
    }

    override fun loadData() {
        hideEmptyView()
        pageIndex = 1
        isRefresh = true
        presenter.getDataList(true, pageIndex)
    }

    override fun refreshAndLoadComplete() {
        mView?.findViewById<WyPtrClassicFrameLayout>(R.id.hotWyPtrClassicFrameLayout)?.refreshComplete()
    }

    override fun setCanLoadMore(canLoad: Boolean) {
        mView?.findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView)?.setHasLoadMore(canLoad)
    }

    override fun setData(dataList: MutableList<CouponListItem>) {
        // Edits the list returned by adapter.getData in place, then notifies the adapter; with no
        // adapter the data is dropped.
        val list = adapter?.getData()
        list?.let {
            // On refresh the old rows are cleared first; on load-more they are kept.
            if (isRefresh && list.size > 0) list.clear()
            list.addAll(dataList)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun showEmptyView() {
        mView?.findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout)?.showEmpty()
    }

    override fun hideEmptyView() {
        mView?.findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout)?.hideNotify()
    }

    override fun getParameter(): JsonObject {
        val json = JsonObject()
        // pageSize is fixed at 10. writeOffStatus is 4 for type 1 and 2 for any other type, so the
        // used tab (type 2) sends 2.
        json.addProperty("pageNo", pageIndex)
        json.addProperty("pageSize", 10)
        json.addProperty("writeOffStatus", if (type == 1) 4 else 2)
        return json
    }

    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, activity!!)
    }

    override fun showNoNetView() {
        mView?.findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout)?.showNet()
    }

    override fun showErrorView() {
        mView?.findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout)?.showFail()
    }

    companion object {
        const val COUPON_HISTORY_TYPE_KEY = "couponHistoryTypeKey"
        /**
         * Stores the type in the arguments Bundle so onCreate can read it back, including after
         * the system recreates the fragment.
         */
        fun newInstance(type: Int): CouponHistoryFragment {
            val fragment = CouponHistoryFragment()
            val bundle = Bundle()
            bundle.putInt(COUPON_HISTORY_TYPE_KEY, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
