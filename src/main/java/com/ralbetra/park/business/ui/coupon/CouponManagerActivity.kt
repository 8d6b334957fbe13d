/*
 * Shows one shop's coupons in a paged list and lets the user change a coupon's status, delete,
 * edit or view it, scan a code, or open the redemption records. Each reload or page fetch first
 * sets pageIndex and isRefresh, then calls presenter.getDataList. The presenter answers through
 * the view callbacks: setData, setCanLoadMore, refreshAndLoadComplete and the status views.
 * getParameter reports the current pageIndex and shopId, so pageIndex has to be set before each
 * fetch. isRefresh is shared between the fetch triggers and setData, and it decides whether
 * incoming rows replace the list or are appended to it.
 */
package com.ralbetra.park.business.ui.coupon

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralbetra.lib.loadmore.LoadMoreRecyclerView
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.lib.refresh.WyPtrClassicFrameLayout
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.CouponManagerItem
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.CouponManagerAdapter
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * 优惠券管理
 */
class CouponManagerActivity : BaseIMActivity<CouponManagerPresenter>(), CouponManagerContract.ICouponManagerView {

    /**
     * Holds the intent keys and the launcher. initView reads shopId and shopName back with these
     * same keys, so a caller must supply both.
     */
    companion object {
        /**
         * Intent 参数 key
         */
        const val COUPON_MANAGER_SHOP_ID_KEY = "couponManagerShopId"

        const val COUPON_MANAGER_SHOP_NAME_KEY = "couponManagerShopName"

        /**
         * 启动优惠券管理页面
         */
        fun startCouponManagerActivity(context: Context, shopId: String, shopName: String) {
            // Puts both extras on the intent. Callers that start this screen without this helper
            // must use the same two keys.
            val intent = Intent(context, CouponManagerActivity::class.java)
            intent.putExtra(COUPON_MANAGER_SHOP_ID_KEY, shopId)
            intent.putExtra(COUPON_MANAGER_SHOP_NAME_KEY, shopName)
            context.startActivity(intent)
        }
    }

    /**
     * [com.ralbetra.park.business.ui.coupon.CouponManagerContract.ICouponManagerView.getParameter]
     */
    private var pageIndex = 1

    /**
     * Created in initView. While it is still null, setData silently drops the data it receives.
     */
    private var adapter: CouponManagerAdapter? = null

    /**
     * 当前页面数据是否过期,是否需要清空
     */
    private var isRefresh = true

    /**
     * Read from the launch intent. It is sent as shopUniqueId in getParameter and is passed on to
     * the edit and record screens.
     */
    var shopId: String = ""

    var shopName: String = ""

    /**
     * 缓存提示信息
     */
    var showCouponMsg: String = ""

    /**
     * Fixed page size sent as pageSize. A page therefore holds at most 100 coupons.
     */
    private var mPageSize = 100

    override fun getLayoutId() = R.layout.business_activity_coupon_manager

    override fun registerPresenter(): Class<CouponManagerPresenter> {
        return CouponManagerPresenter::class.java
    }

    /**
     * Wires the title bar, the adapter callbacks, load-more, pull-to-refresh and the retry action.
     * initData runs the first fetch afterwards.
     */
    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        this.findViewById<NativeTitleBar>(R.id.common_bar)
                .setTitle("优惠券管理")
        this.findViewById<NativeTitleBar>(R.id.common_bar)
                .setOnBackListener(object: NativeTitleBar.OnBackClickListener {
                    override fun onBackClick(v: View) {
                        finish()
                    }
                })
        shopId = intent.getStringExtra(COUPON_MANAGER_SHOP_ID_KEY)

        shopName = intent.getStringExtra(COUPON_MANAGER_SHOP_NAME_KEY)

        adapter = CouponManagerAdapter(this, arrayListOf())

        adapter?.listener = object: CouponManagerAdapter.OnCouponManagerListener {
            // msg is the label of the tapped button. It is kept in showCouponMsg so that the later
            // success toast can name the action, for example "暂停领取" becomes "暂停领取成功". The four
            // known labels each get a subtitle, and any other label gets an empty one.
            override fun onBtnClick(position: Int, item: CouponManagerItem, operation: Int, msg: String) {
                // 选择哪个按钮后的提示文字
                showCouponMsg = msg
                // 操作优惠券时,弹窗提示文字
                val centerMsg: String = when (msg) {
                    "上线" -> {
                        "上线后用户端可领取"
                    }
                    "暂停领取" -> {
                        "暂停后可恢复领取"
                    }
                    "恢复领取" -> {
                        "恢复后可继续领取"
                    }
                    "作废" -> {
                        "作废后无法撤销"
                    }
                    else ->
                        ""
                }
                CommonDialog.Builder(this@CouponManagerActivity)
                        .withTitle("确认" + msg + "优惠券？")
                        .withSubtitle(centerMsg)
                        .apply {
                            // Only the 作废 action gets the red confirm button, the same colour used
                            // by the delete dialog.
                            if (msg == "作废") {
                                withRightButtonColor(Color.parseColor("#FF5F47"))
                            }
                        }
                        .withRightButtonText("确定")
                        .withRightClickListener(object: CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                                // A coupon without an id is sent as -1 rather than being skipped.
                                presenter.couponOperation(item.couponId
                                        ?: -1, operation)
                            }
                        })
                        .withLeftButtonText("取消")
                        .withLeftClickListener(object: CommonDialog.OnClickListener {
                            override fun onClick(v: View) {

                            }
                        })
                        .show()
            }

            override fun onDelete(position: Int, item: CouponManagerItem) {

                CommonDialog.Builder(this@CouponManagerActivity)
                        .withTitle("确认删除优惠券？")
                        .withSubtitle("删除后无法撤销")
                        .withRightButtonColor(Color.parseColor("#FF5F47"))
                        .withRightButtonText("确定")
                        .withRightClickListener(object: CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                                presenter.couponRemove(item.couponId
                                        ?: -1)
                            }
                        })
                        .withLeftButtonText("取消")
                        .withLeftClickListener(object: CommonDialog.OnClickListener {
                            override fun onClick(v: View) {

                            }
                        })
                        .show()
            }

            // Uses request code 1000, the same as the add button. onActivityResult therefore
            // reloads after either screen returns RESULT_OK.
            override fun onEdit(position: Int, item: CouponManagerItem) {
                val intent = Intent(this@CouponManagerActivity, CouponEditActivity::class.java)
                intent.putExtra("couponEditShopId", shopId)
                intent.putExtra("couponEditShopName", shopName)
                intent.putExtra("couponEditCouponId", item.couponId ?: -1)
                startActivityForResult(intent, 1000)
            }

            override fun onDetails(position: Int, item: CouponManagerItem) {
                CouponInfoActivity.startCouponInfoActivity(this@CouponManagerActivity, item.couponId
                        ?: -1)
            }
        }

        // The list view is looked up again for every call. All of these calls must run after the
        // layout has been set.
        findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).setLayoutManager(LinearLayoutManager(this))

        findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).setAdapter(adapter)

        //控制没有数据的时候是否显示提示view,false显示，true不显示
        findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).setNoLoadMoreHideView(false)
        findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).setNoLoadMoreHideViewFrist(true)

        // Load-more moves to the next page and clears isRefresh so that setData appends. For
        // example, after page 1 it requests pageNo 2 with pageSize 100.
        findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).setOnLoadMoreListener(object: OnLoadMoreListener {
            override fun loadMore() {
                pageIndex++
                isRefresh = false
                presenter.getDataList(false, pageIndex)
            }
        })

        // The footer is assumed to be a RelativeLayout. Its first child gets colour 0, which is
        // fully transparent.
        val relativeLayout: RelativeLayout = findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).getmLoadMoreView().getFooterView() as RelativeLayout
        relativeLayout.getChildAt(0).setBackgroundColor(0)
        // Pull-to-refresh resets to page 1 with isRefresh set. Unlike loadData, it passes false as
        // isFirst and does not hide the status view.
        findViewById<WyPtrClassicFrameLayout>(R.id.hotWyPtrClassicFrameLayout).setPtrHandler(object: PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pageIndex = 1
                isRefresh = true
                presenter.getDataList(false, pageIndex)
            }
        })

        // The retry action on the status layout repeats loadData exactly.
        findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout).setOnRefreshClick(object: MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                hideEmptyView()
                pageIndex = 1
                isRefresh = true
                presenter.getDataList(true, pageIndex)
            }
        })
    }

    /**
     * Starts the first fetch once the views have been wired.
     */
    override fun initData() {
        super.initData()
        loadData()
    }


    /**
     * 关于点击事件的统一监听
     */
    fun onCouponManagerClick(v: View) {
        // Dispatches by view id. Ids that are not listed here are ignored.
        when (v.id) {
            R.id.coupon_manager_scpan_fl -> {
                // 拉起扫码页面
                openScan()
            }
            R.id.coupon_manager_add_fl -> {
                // 进入新增优惠券页面
                val intent = Intent(this@CouponManagerActivity, CouponEditActivity::class.java)
                intent.putExtra("couponEditShopId", shopId)
                intent.putExtra("couponEditShopName", shopName)
                startActivityForResult(intent, 1000)
            }
            R.id.coupon_manager_handle_fl -> {
                // 进入核销记录页面
                val intent = Intent(this@CouponManagerActivity, CouponRecordActivity::class.java)
                intent.putExtra("couponRecordShopId", shopId)
                startActivity(intent)
            }
        }
    }

    /**
     * 从编辑页面返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from request 1000 reloads the list. A cancelled edit or add
        // leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            loadData()
        }
    }


    /**
     * Ends the pull-to-refresh animation.
     */
    override fun refreshAndLoadComplete() {
        findViewById<WyPtrClassicFrameLayout>(R.id.hotWyPtrClassicFrameLayout).refreshComplete()
    }

    override fun setCanLoadMore(canLoad: Boolean) {
        findViewById<LoadMoreRecyclerView>(R.id.hotLoadMoreRecyclerView).setHasLoadMore(canLoad)
    }

    /**
     * Replaces the rows when isRefresh is set, and appends them otherwise. For example, with 3
     * rows shown, a refresh that returns 2 rows leaves 2, while a load-more that returns 5 rows
     * after 100 leaves 105. The whole list is then redrawn.
     */
    override fun setData(dataList: MutableList<CouponManagerItem>) {
        val data = adapter?.getData()

        if (data != null) {
            if (isRefresh && data.size > 0) {
                data.clear()
            }
            data.addAll(dataList)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun showEmptyView() {
        findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout).showEmpty()
    }

    override fun showErrorView() {
        findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout).showFail()
    }

    override fun showNoNetView() {
        findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout).showNet()
    }

    override fun hideEmptyView() {
        findViewById<MultipleStatusLayout>(R.id.hotMultipleStatusLayout).hideNotify()
    }

    /**
     * For example, on the second page this gives
     * {"pageNo":2,"pageSize":100,"shopUniqueId":shopId}.
     */
    override fun getParameter(): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("pageNo", pageIndex)
        jsonObject.addProperty("pageSize", mPageSize)
        jsonObject.addProperty("shopUniqueId", shopId)
        return jsonObject
    }

    /**
     * Shows the error text with the same toast helper that the success messages use.
     */
    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, this)
    }


    /**
     * 优惠券操作成功
     */
    override fun showOperationSuccess(operationType: Int) {
        // Uses the label stored by the last onBtnClick, then reloads from page 1 so the coupon's
        // new state is shown.
        ToastUtil.showSuccessToast(showCouponMsg + "成功", this)
        loadData()
    }

    /**
     * 优惠券删除成功
     */
    override fun showRemoveSuccess() {
        ToastUtil.showSuccessToast("删除成功", this)
        loadData()
    }

    /**
     * 扫码核销成功
     */
    override fun showCouponMoveSuccess() {
        // Reloads the list from page 1 and replaces its contents.
        loadData()
    }

    override fun showCouponMoveError() {
    }


    /**
     * Builds {couponId, operation} and sends it with tag 0 and without a loading indicator. A
     * success reloads through showCouponMoveSuccess.
     */
    fun getCouponMove(couponId: Int, operation: Int) {
        val jsonObject = ParamsBuilder.create()
                .addNumber("couponId", couponId)
                .addNumber("operation", operation)
                .toJsonObject()
        presenter.getCouponMove(0, jsonObject, false)
    }


    /**
     * The common full reload, used by initData, onActivityResult and the success callbacks. It
     * resets to page 1 so that setData replaces the list.
     */
    private fun loadData() {
        hideEmptyView()
        pageIndex = 1
        isRefresh = true
        presenter.getDataList(true, pageIndex)
    }


    /**
     * Asks for camera permission and opens the scan screen only if it is granted. A denial that
     * can still show a rationale gets a different toast from a denial that cannot.
     */
    @SuppressLint("CheckResult")
    private fun openScan() {
        RxPermissions(this)
                .requestEach(Manifest.permission.CAMERA)
                .subscribe {
                    if (it.granted) {
                        startActivity(Intent(this, CouponScanActivity::class.java))
                    } else if (it.shouldShowRequestPermissionRationale) {
                        ToastUtil.showSuccessToast("权限被拒绝，无法启用存储功能", this)
                    } else {
                        ToastUtil.showSuccessToast("请在设置-应用-权限管理中开启权限", this)
                    }
                }
    }

}
