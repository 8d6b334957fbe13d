/*
 * Shows the user's orders as a paged list and sends each row action (delete, cancel, pay, order
 * check, share) to the presenter with an integer MSG_ code. onResult and onErrorResult branch on
 * that same code. Fields such as position, myOrderDetail, token, labelId, shopUniqueId and
 * shareBean carry state from the action that sends a request to the handler of its reply, so an
 * action must set them before its reply comes back. Paying is a chain: startPay requests a token,
 * the token reply calls payOrder, the pay-params reply starts PayUtils, and either pay outcome
 * queries the order and then opens its detail screen.
 */
package com.ralbetra.shop.ui.order

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralbetra.lib.loadmore.OnLoadMoreListener
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.wedget.LoadingDialog
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.NetWorkUtils
import com.ralbetra.park.publicview.wedget.MultipleStatusLayout
import com.ralbetra.park.tools.WXUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.MyOrderBean
import com.ralbetra.shop.data.bean.MyOrderDetailBean
import com.ralbetra.shop.data.bean.order.GoodsStatusBean
import com.ralbetra.shop.data.bean.order.PayParamsBean
import com.ralbetra.shop.listener.AlipayCallBack
import com.ralbetra.shop.ui.adapter.MyOrderAdapter
import com.ralbetra.shop.util.PayUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.activity_my_order.*

/**
 * 我的订单
 */
class MyOrderActivity : BaseIMActivity<OrderContract.OrderPresenter>(), OnLoadMoreListener, OrderContract.OrderView {

    // Backing list handed to MyOrderAdapter; setupRecyclerView unwraps it with !!, so it must
    // still be non-null when the view is built.
    private var orderList: MutableList<MyOrderDetailBean>? = ArrayList()
    // Set by pull-to-refresh, the retry button and request code 2; the next non-empty page clears
    // the adapter list first and then resets this flag. An empty page leaves it set.
    private var isRefreshing: Boolean = false
    // 1-based page number sent to the server; loadMore increments it and every refresh path resets
    // it to 1.
    private var pageNo: Int = 1
    // The last-page test in onResult uses the literal 10, which matches this value.
    private var pageSize: Int = 10
    // Row index of the last acted-on order; the delete, cancel and detail-return handlers use it
    // to find the row to change.
    private var position: Int = 0
    // Order being paid, set by startPay; reading it before any startPay throws
    // UninitializedPropertyAccessException.
    private lateinit var myOrderDetail: MyOrderDetailBean
    // Set in onResume; onPause subtracts it to get the stay time in milliseconds.
    private var startTime = 0L

    // Pay button passed to startPay; onErrorResult makes it clickable again after any failed
    // request.
    private var textPay: TextView? = null
    // Created when pay params arrive and dismissed 1500 ms after openOrderDetail runs.
    private var loadingDialog: LoadingDialog? = null

    // Stored by checkGoodsStatus so the MSG_CHECK_GOODS_STATUS reply can pass it to
    // openPayOrderWithType.
    private var labelId: String = ""
    private var shopUniqueId: String = ""

    // Order chosen for sharing; shareGoods does nothing while it is null.
    private var shareBean: MyOrderDetailBean? = null
    override fun registerPresenter(): Class<OrderPresenter> {
        return OrderPresenter::class.java
    }

    private var adapter: MyOrderAdapter? = null

    // The adapter must exist before setupListeners dereferences it with !!, so setupRecyclerView
    // comes first; the first page request goes out before the listeners are attached.
    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        setupTitleBar()
        setupRecyclerView()
        loadOrders(MSG_LOAD_ORDERS)
        setupListeners()
    }

    private fun setupRecyclerView() {
        val mLayoutManager = LinearLayoutManager(this)
        rv_my_order.setOnLoadMoreListener(this)
        adapter = MyOrderAdapter(this, orderList!!)
        rv_my_order.layoutManager = mLayoutManager
        rv_my_order.adapter = adapter
    }

    private fun setupTitleBar() {
        common_bar.setTitle("")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })
    }

    // Sends pageNo, pageSize and userId as JSON; what comes back unchanged as the code in onResult
    // or onErrorResult.
    private fun loadOrders(what: Int) {
        val params = ParamsBuilder.create()
            .addNumber("pageNo", pageNo)
            .addNumber("pageSize", pageSize)
            .addNumber("userId", BaseManager.userId)
            .toJsonObject()
        presenter.requestOrders(what, params, true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_order
    }

    override fun onResult(what: Int, result: Any?) {
        when (what) {
            MSG_LOAD_ORDERS -> {
                // The loading notice is cleared before the null check, so a null result only ends
                // the refresh and changes nothing else.
                contentLayout.hideNotify()
                order_refresh.refreshComplete()
                if (result != null) {
                    result as MyOrderBean
                    val list: List<MyOrderDetailBean>? = result.list
                    val adapterList = adapter?.getData()
                    // Example: an empty reply for page 1 shows the empty layout, and an empty
                    // reply for page 3 shows the no-more footer.
                    if (list.isNullOrEmpty()) {
                        if (pageNo == 1) {
                            contentLayout.showEmpty()
                        } else showNoMoreFooter()
                    } else {
                        if (isRefreshing) {
                            adapterList!!.clear()
                            isRefreshing = false
                        }
                        adapterList?.addAll(list)
                        adapter?.notifyDataSetChanged()
                        // Example: 3 rows on page 1 turn load-more off and hide the footer; 7 rows
                        // on page 1, or fewer than 10 rows on any later page, show the no-more
                        // footer; exactly 10 rows keep load-more on.
                        if (list.size < 10) {//最后一页不到十条
                            if (pageNo == 1 && list.size < 5) {
                                rv_my_order?.setNoLoadMoreHideView(true)
                                rv_my_order?.setHasLoadMore(false)
                            } else showNoMoreFooter()
                        } else {
                            rv_my_order?.setHasLoadMore(true)
                        }
                        contentLayout.hideNotify()
                    }
                }
            }

            // Removes the row at the position stored by deleteOrder and shows the empty layout
            // once the last row is gone.
            MSG_DELETE_ORDER -> {
                val adapterList = adapter!!.getData()!!
                adapterList.removeAt(position)
                adapter!!.notifyDataSetChanged()
                ToastUtil.showSuccessToast("", this)
                if (adapter!!.getData()!!.size == 0) {
                    contentLayout.showEmpty()
                }
            }

            // The loading dialog stays up through payment. Success and failure both query the
            // order by its code, so the detail screen opens either way.
            MSG_PAY_ORDER -> {
                result as PayParamsBean
                val orderCode = result.orderCode
                loadingDialog = LoadingDialog.createDialog(this)
                loadingDialog?.show()


                val payUtils = PayUtils()
                payUtils.pay(this, result.body, object : AlipayCallBack {
                    override fun onSuccess() {
                        queryOrderDetail(orderCode)
                    }

                    override fun onFailure() {
                        queryOrderDetail(orderCode)
                    }
                })

            }

            MSG_PAY_TOKEN -> {
                //获取token
                token = result as String
                payOrder("${myOrderDetail.goodsId}", "${myOrderDetail.username}", "${myOrderDetail.userRemark}")
            }

            // Reply to confirmReceipt: the row is set to status 30 and redrawn locally without
            // reloading the list.
            MSG_CANCEL_ORDER -> {
                val orderList = adapter?.getData()
                orderList!![position].orderStatus = 30
                adapter!!.notifyItemChanged(position)
            }

            MSG_OPEN_DETAIL -> {
                openOrderDetail()
            }

            MSG_CHECK_GOODS_STATUS -> {
                result as GoodsStatusBean
                // A deleted item only shows a toast. orderType 0 shows the not-supported toast, 1
                // to 3 open the order page with the stored labelId and shopUniqueId, and any other
                // value does nothing.
                if (result.deleteFlag) {
                    //删除
                    ToastUtil.showSuccessToast("", this)
                    return
                }
                when (result.orderType) {
                    0 -> {
                        ToastUtil.showSuccessToast("商品不支持下单！", this)
                    }
                    1 -> {
                        adapter!!.openPayOrderWithType(labelId,shopUniqueId,result.orderType)
                    }

                    2 -> {
                        adapter!!.openPayOrderWithType(labelId,shopUniqueId,result.orderType)
                    }
                    3 -> {
                        adapter!!.openPayOrderWithType(labelId,shopUniqueId,result.orderType)
                    }
                }
            }

            MSG_CHECK_SHARE_GOODS -> {
                result as GoodsStatusBean
                // Sharing goes ahead only when the item is not flagged as deleted.
                if (result.deleteFlag) {
                    //删除
                    ToastUtil.showSuccessToast("", this)
                    return
                }
                shareGoods()
            }
        }
    }


    /**
     * 支付回调后查询订单详情
     */
    private fun queryOrderDetail(orderCode: String?) {
        // The reply comes back as MSG_OPEN_DETAIL, and onErrorResult also opens the detail screen
        // for that code, so a failed query still leads there.
        val params = ParamsBuilder.create()
            .addString("orderCode", orderCode)
            .toJsonObject()
        presenter.queryPayResult(MSG_OPEN_DETAIL, params, false)
    }

    private fun setupListeners() {
        adapter!!.setItemClickListener(object : MyOrderAdapter.OnItemClick {
            override fun onItemClick(index: Int, uniqueId: String, labelId: String, shopName: String, goodsName: String) {
                // orderMode is a shared flag on SkipToVrWebUtil, set just before every navigation
                // from this list.
                SkipToVrWebUtil.orderMode = true
                SkipToVrWebUtil.toVrWebPage(
                    this@MyOrderActivity,
                    uniqueId,
                    labelId,
                    "",
                    BaseManager.hasToken(),
                    shopName
                )
                BuryPointUtils.trackClick(
                    this@MyOrderActivity, "", "9081",
                    "" + labelId,
                    uniqueId
                )
                val map = HashMap<String, String>()
                map.put("labelId", labelId)
                map.put("uniqueId", uniqueId)
                UMengEventUtils.sendEvent(
                    this@MyOrderActivity,
                    "", map
                )
            }

        })
        contentLayout.setOnRefreshClick(object : MultipleStatusLayout.OnRefreshClick {
            override fun onRefresh() {
                // The retry button and pull-to-refresh reset the list the same way: page 1, with
                // the list cleared when the reply arrives.
                pageNo = 1
                isRefreshing = true
                loadOrders(MSG_LOAD_ORDERS)
            }

        })

        order_refresh.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pageNo = 1
                isRefreshing = true
                loadOrders(MSG_LOAD_ORDERS)
            }

        })
    }

    // Set only by the MSG_PAY_TOKEN reply; payOrder reads it, so it must not run before that
    // reply.
    private lateinit var token: String
    private fun openOrderDetail() {
        // Uses request code 1 so that onActivityResult can write the returned status back into the
        // row at position.
        val intent = Intent(this, OrderDetailActivity::class.java)
        intent.putExtra("labelId", myOrderDetail.tagId)
        intent.putExtra("orderCode", myOrderDetail.orderCode)
        startActivityForResult(intent, 1)
        // Dismissal is posted 1.5 s later on the RecyclerView, so the dialog stays visible while
        // the detail screen starts.
        rv_my_order.postDelayed(
            { loadingDialog?.dismiss() },
            1500
        )

    }

    fun deleteOrder(orderCode: String, position: Int) {
        // Position must be stored before the request, because the reply handler removes the row at
        // that index.
        this.position = position
        presenter.deleteOrder(MSG_DELETE_ORDER, orderCode, true)
    }

    fun setPosition(position: Int) {
        // Lets the adapter record the row before opening its detail screen, so a returned status
        // updates the right item.
        this.position = position
    }

    fun cancelOrder(orderCode: String, position: Int) {
        this.position = position
        val params = ParamsBuilder.create()
            .addString("orderCode", orderCode)
            .addString("userId", "${BaseManager.userId}")
            .addString("source", "app")
            .toJsonObject()
        // The request goes to confirmReceipt with MSG_CANCEL_ORDER, whose reply marks the row as
        // status 30.
        presenter.confirmReceipt(MSG_CANCEL_ORDER, params, true)
    }

    private fun showNoMoreFooter() {
        // Shows the no-more footer and turns load-more off, then recolours the footer's first
        // child to color_F7F4F8.
        rv_my_order?.apply {
            setNoLoadMoreHideView(false)
            setNoLoadMoreHideViewFrist(true)
            setHasLoadMore(false)
        }
        //修改布局颜色
        val footer = rv_my_order?.getmLoadMoreView()?.getFooterView() as RelativeLayout
        val childAt = footer.getChildAt(0)
        childAt?.setBackgroundColor(resources.getColor(R.color.color_F7F4F8))
    }

    fun startPay(myOrderDetailBean: MyOrderDetailBean, textPay: TextView) {
        myOrderDetail = myOrderDetailBean
        // Only the token is requested here; payOrder runs when the token reply arrives and uses
        // the order stored above.
        presenter.requestPayToken(MSG_PAY_TOKEN)
        this.textPay = textPay
    }

    fun payOrder(goodsId: String, userName: String, remark: String) {

        // Builds the Alipay request for the stored order, sent with the token from the
        // MSG_PAY_TOKEN reply.
        val params = ParamsBuilder.create()
            .addString("goodsId", "" + goodsId)
            .addString("orderCode", myOrderDetail.orderCode)
            .addString("paymentSource", "app")
            .addString("paymentType", "alipay")
            .addString("userId", "${BaseManager.userId}")
            .addString("userRemark", remark)
            .addString("username", userName)
            .toJsonObject()
        presenter.requestPayParams(MSG_PAY_ORDER, params, token, true)
    }

    /**
     * 校验当前商品状态
     */
     fun checkGoodsStatus(goodsId:String,labelId:String,shopUniqueId:String,what:Int){
         // Saved for the reply handler. what decides the reply branch: MSG_CHECK_GOODS_STATUS
         // leads to ordering, MSG_CHECK_SHARE_GOODS to sharing.
         this.labelId=labelId
         this.shopUniqueId=shopUniqueId


        val  params=ParamsBuilder.create()
             .addString("goodsId",""+goodsId)
             .addString("labelId",labelId)
             .addString("shopUniqueId",shopUniqueId)
             .toJsonObject()
         presenter.checkGoodsStatus(what,params,false)

     }

     fun checkShareGoods(bean: MyOrderDetailBean) {
         // Stored first so that shareGoods can read the order once the status check succeeds.
         shareBean=bean
         checkGoodsStatus(""+bean.goodsId, ""+bean.tagId,bean.shopUniqueId,MSG_CHECK_SHARE_GOODS)

     }

    private fun shareGoods(){
        if (shareBean!=null){
            // The link is built from the shop id and tag. The title joins shop name and goods name
            // with no separator, and a null part becomes "null".
            val buildVrWebUrl = SkipToVrWebUtil.buildVrWebUrl(shareBean?.shopUniqueId?:"", "${shareBean?.tagId}", "")
            val title = "${shareBean?.shopName}" + "${shareBean?.goodsName}"
            MyLogger.logDebugWithTag("shareGoods","url:${buildVrWebUrl}")
            val wxUtils = WXUtils(this)
            wxUtils.shareWebpageToSession(
                this,
                buildVrWebUrl,
                title,
                "3D实景展示，手机逛遍家居卖场！",
                shareBean?.imgUrl,
                ""
            )
            BuryPointUtils.trackClick(
                this, "我的订单/分享商品", "9079",
                "${shareBean?.tagId}",
                shareBean?.shopUniqueId
            )

            UMengEventUtils.sendEvent(
                this,
                "",
                HashMap<String, Any>().apply {
                    put("tagId", shareBean?.tagId?:"")
                    put("shopUniqueId", shareBean?.shopUniqueId?:"")
                }
            )

        }
    }


    override fun onErrorResult(what: Int, s: String?) {
        // Everything is inside try so that a failure while handling the error is only logged.
        try {
            textPay?.run { isClickable=true }
            ToastUtil.showSuccessToast(s, this)
            // In the pay chain the detail screen opens even when the order query fails.
            if (what == MSG_OPEN_DETAIL) {
                openOrderDetail()
            }
            if (what == MSG_LOAD_ORDERS) order_refresh.refreshComplete()
            // The network-error layout appears only when no network is available, whatever the
            // request code.
            if (!NetWorkUtils.isNetworkAvailable()) {
                contentLayout.showNet();
            }
        } catch (e: Exception) {
            MyLogger.logError(e.message ?: e.toString())
        }
    }


    override fun loadMore() {
        // Increments the page first; the reply appends to the list because isRefreshing is false.
        pageNo++;
        loadOrders(MSG_LOAD_ORDERS);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1 from the detail screen updates the row's status, and a missing extra
        // gives status 0.
        if (requestCode == 1) {
            if (resultCode == 1) {
                val orderStatus = data!!.getIntExtra("orderStatus", 0)
                adapter?.getData()!![position].apply {
                    this.orderStatus=orderStatus
                    adapter!!.notifyItemChanged(position)
                }
            }
        }
        // Request code 2 reloads from page 1 and clears the list when the reply arrives.
        if (requestCode==2){
            pageNo=1
            isRefreshing=true
            loadOrders(MSG_LOAD_ORDERS)

        }
    }


    override fun onResume() {
        super.onResume()
        // Starts the stay timer and logs a page view each time the screen resumes.
        startTime=System.currentTimeMillis()
        BuryPointUtils.trackPvUv(this, "", "9072")
        UMengEventUtils.sendEvent(this, "")
    }


    override fun onPause() {
        super.onPause()
        // Stay time is the milliseconds since the last onResume, sent to both trackers as text.
        val time=System.currentTimeMillis()-startTime
        BuryPointUtils.trackStayTime(this, "", "9073",time.toString())
        UMengEventUtils.sendEvent(this, "",HashMap<String,String>().apply{
            put("stayTime",time.toString())
        })
    }

    // Request codes route replies in onResult and onErrorResult, so each one must be distinct.
    companion object {

        const val MSG_LOAD_ORDERS = 1
        const val MSG_DELETE_ORDER = 2
        const val MSG_PAY_ORDER = 3
        const val MSG_CANCEL_ORDER = 4
        const val MSG_PAY_TOKEN = 5
        const val MSG_OPEN_DETAIL = 6
        const val MSG_CHECK_GOODS_STATUS = 7
        const val MSG_CHECK_SHARE_GOODS = 8
    }

}
