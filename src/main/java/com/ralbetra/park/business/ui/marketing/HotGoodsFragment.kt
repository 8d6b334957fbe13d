/*
 * Lazily loaded fragment showing a paged list of hot goods under a tip header, with options to
 * cancel an item's hot status. Pull-to-refresh, load-more and the status layout's retry all set
 * pageIndex and isRefresh, then ask the presenter for data. getParameter sends the current page,
 * and setData either replaces or appends rows depending on isRefresh. The fragment must be hosted
 * by HotMoneyActivity, which it casts to for maxNum, the shop id and refreshing.
 */
package com.ralbetra.park.business.ui.marketing

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.lib.refresh.WyPtrClassicFrameLayout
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
import kotlinx.android.synthetic.main.business_fragment_hot_goods.view.*

class HotGoodsFragment : BaseLazyLoadFragment<HotMoneyPresenter>(), HotMoneyContract.IHotMoneyView {

    override fun getLayoutId(): Int {
        return R.layout.business_fragment_hot_goods
    }

    override fun registerPresenter(): Class<HotMoneyPresenter> {
        return HotMoneyPresenter::class.java
    }

    // Created in initView; until then it is null and setData does nothing.
    private var adapter: HotMoneyAdapter? = null
    // Kept so the view callbacks can find child views; they use safe calls, so calls made before
    // initView do nothing.
    private var mView: View? = null

    override fun initView(view: View) {
        super.initView(view)

        mView = view
        // Inflated with no parent, so the root's layout params are dropped; the next lines set
        // them explicitly.
        val headView: View = LayoutInflater.from(activity).inflate(R.layout.business_layout_hot_goods_head, null)
        // Throws ClassCastException if the host activity is not HotMoneyActivity.
        headView.findViewById<TextView>(R.id.hotMoneyTipTV).text = "备注：最多只能设置${(activity as HotMoneyActivity).maxNum}个爆款商品，设置后将提升商品的权重进而提升曝光率。"
        headView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        adapter = HotMoneyAdapter(activity!!, ArrayList(), 0)
        adapter?.listener = object : HotMoneyAdapter.OnHotMoneyItemListener {
            // Tapping a row asks for confirmation; only the right button sends the cancel request.
            override fun onItemClick(position: Int, itemView: View, item: HotMoneyItem) {
                // 取消爆款
                CommonDialog.Builder(activity!!)
                        .withSubtitle("您确定要取消【${item.goodsName}】爆款吗？")
                        .withTitle("取消爆款")
                        .withRightButtonText("确定")
                        .withRightClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                                // A null goodsId is sent as -1.
                                presenter.setHotMoney(false, item.goodsId ?: -1)
                            }
                        })
                        .withLeftButtonText("取消")
                        .withLeftClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                            }
                        })
                        .show()
            }
        }

        view.hotLoadMoreRecyclerView.layoutManager = LinearLayoutManager(activity)
        view.hotLoadMoreRecyclerView.adapter = adapter
        view.hotLoadMoreRecyclerView.setNoLoadMoreHideView(false)
        view.hotLoadMoreRecyclerView.setNoLoadMoreHideViewFrist(true)
        view.hotLoadMoreRecyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // The page advances before the request, and isRefresh is false, so setData
                // appends; after the first page, one load-more requests page 2.
                pageIndex++
                isRefresh = false
                presenter.getDataList(false, pageIndex)
            }
        })
        view.hotLoadMoreRecyclerView.addHeaderView(headView)

        // Pull-to-refresh restarts at page 1 and passes false, unlike retry and loadData, which
        // pass true.
        view.hotWyPtrClassicFrameLayout.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pageIndex = 1
                isRefresh = true
                presenter.getDataList(false, pageIndex)
            }
        })

        view.hotMultipleStatusLayout.setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                // The failure or empty overlay is hidden before retrying.
                hideEmptyView()
                pageIndex = 1
                isRefresh = true
                presenter.getDataList(true, pageIndex)
            }
        })
    }

    override fun loadData() {
        hideEmptyView()
        pageIndex = 1
        isRefresh = true
        presenter.getDataList(true, pageIndex)
    }

    // Shared by all load paths and read by getParameter as pageNo.
    private var pageIndex = 1
    // Decides whether setData replaces the list (true) or appends to it (false).
    private var isRefresh = true

    // Stops the pull-to-refresh indicator.
    override fun refreshAndLoadComplete() {
        mView?.findViewById<WyPtrClassicFrameLayout>(R.id.hotWyPtrClassicFrameLayout)?.refreshComplete()
    }

    override fun setCanLoadMore(canLoad: Boolean) {
        mView?.findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView)?.setHasLoadMore(canLoad)
    }

    // With 10 rows shown, a load-more returning 10 leaves 20, while a refresh returning 10 leaves
    // 10; the adapter is then redrawn in full.
    override fun setData(dataList: List<HotMoneyItem>) {
        val data = adapter?.getData()

        if (data != null) {
            if (isRefresh && data.size > 0)
                data.clear()

            data.addAll(dataList)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun showEmptyView() {
        mView?.findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout)?.showEmpty()
    }

    override fun showErrorView() {
        mView?.findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout)?.showFail()
    }

    override fun showNoNetView() {
        mView?.findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout)?.showNet()
    }

    override fun hideEmptyView() {
        mView?.findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout)?.hideNotify()
    }

    // Request body built from the current state; for example, after two load-mores it sends pageNo
    // 3 with pageSize 10.
    override fun getParameter(): JsonObject {
        val obj = JsonObject()
        obj.addProperty("pageNo", pageIndex)
        obj.addProperty("pageSize", 10)
        obj.addProperty("hotGoodsFlag", true)
        obj.addProperty("lat", CommonUtils.lat)
        obj.addProperty("lon", CommonUtils.lon)
        obj.addProperty("shopUniqueId", getShopId())
        return obj
    }

    override fun applyHotMoneyPermissionSuccess() {

    }

    // The message is shown as a toast instead of switching the status layout.
    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, activity!!)
    }


    override fun getShopId(): String {
        return (activity as HotMoneyActivity).getShopId()
    }

    // After a successful cancel, the host activity is asked to reload its data rather than this
    // list being edited in place.
    override fun showChangeHotMoney() {
        ToastUtil.showSuccessToast("取消爆款成功！",activity!!)
        (activity as HotMoneyActivity).refreshData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
