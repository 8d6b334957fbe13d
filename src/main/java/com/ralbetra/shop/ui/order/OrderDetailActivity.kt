/*
 * Shows one order's details and runs the actions that the order's status allows. The screen loads
 * the order named by the "orderCode" intent extra through the presenter. Each presenter reply
 * comes back to onResult tagged with the request code that was passed in, so every action is a
 * chain: a click or dialog sends a request, and the matching onResult branch updates the views or
 * sends the next request. Paying runs a token request (2), then pay params (3), then the payment
 * call, then a result query (5) that reloads the order. The fields orderDetail and orderCode are
 * shared by all branches, so most actions assume the order has already loaded.
 */
package com.ralbetra.shop.ui.order

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.ralbetra.park.business.data.bean.GroupBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.park.tools.WXUtils
import com.ralbetra.shop.Constant
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.order.GoodsStatusBean
import com.ralbetra.shop.data.bean.order.OrderDetailBean
import com.ralbetra.shop.data.bean.order.PayParamsBean
import com.ralbetra.shop.listener.AlipayCallBack
import com.ralbetra.shop.util.PayUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.ralbetra.shop.util.TextHandleUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_order_detail.*

/**
 * 订单详情
 */
class OrderDetailActivity : BaseIMActivity<OrderContract.OrderPresenter>(), OrderContract.OrderView{

    // Request codes that tag each presenter call and pick the onResult branch. The calls in this
    // class pass the same numbers as plain literals, e.g. 3 for the pay-params request.
    companion object {
        const val REQUEST_ORDER_DETAIL = 1
        const val REQUEST_PAY_TOKEN = 2
        const val REQUEST_PAY_PARAMS = 3
        const val REQUEST_CONFIRM_RECEIPT = 4
        const val REQUEST_PAY_RESULT = 5
        const val REQUEST_DELETE_ORDER = 6
        const val REQUEST_GOODS_STATUS = 7
    }

    // Pay token from request 2. onResult assigns it just before payOrder reads it, so payOrder
    // must run only after that reply, or the lateinit access throws.
    private lateinit var mToken : String
    private var orderDetail : OrderDetailBean? = null
    // Copy of the loaded order's status, returned to the caller in finish. It stays 0 until the
    // first detail reply arrives.
    private var orderStatus : Int = 0  //订单状态
    // Time in milliseconds of the last onResume, used by onPause to work out how long the screen
    // was shown.
    private var enterTime : Long = 0
    // Starts empty, is set from the intent by loadOrderDetail, and is replaced by the order code
    // in the pay-params reply. Tracking calls and delete use whatever value it holds at that
    // moment.
    private var orderCode: String = ""  //订单编号

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    // Neither button does anything until orderDetail has loaded. The action is chosen by the order
    // status, so the same button can start payment, confirm receipt, reorder or share.
    override fun onClickEvent(view: View?) {
        if (view == null) {
            return
        }
        when (view.id) {
            R.id.btn_sure_use -> {
               if (orderDetail != null) {
                   // Status 10 starts payment, 20 opens the confirm-receipt dialog, 70 and 80
                   // check whether the goods can be ordered again, and any other status shares the
                   // shop page through WXUtils.
                   when (orderDetail!!.orderStatus) {
                       10 -> {
                           // Blocks repeated taps while the payment chain runs. Only the reply to
                           // request 5 or onErrorResult makes it clickable again.
                           btn_sure_use.isClickable = false
                           presenter.requestPayToken(2)
                           BuryPointUtils.trackClick(this, "", "9068", orderCode)
                           val params = HashMap<String, Any>()
                           params["mOrderCode"] = orderCode
                           UMengEventUtils.sendEvent(this, "", params)
                       }
                       20 -> {  //确认收货
                           showDialog(orderDetail!!.orderCode)
                           BuryPointUtils.trackClick(this,"","9067", orderCode)
                           val params = HashMap<String, Any>()
                           params["mOrderCode"] = orderCode
                           UMengEventUtils.sendEvent(this, "", params)
                       }
                       70 , 80 -> {
                           // goodsId and tagId are turned into strings for the status check, whose
                           // reply arrives as request 7.
                           checkGoodsStatus(orderDetail!!.goodsId.toString() + "", orderDetail!!.tagId.toString() + "", orderDetail!!.shopUniqueId)
                           BuryPointUtils.trackClick(this, "订单详情/重新下单", "9071", orderCode)
                           val params = HashMap<String, Any>()
                           params["mOrderCode"] = orderCode
                           UMengEventUtils.sendEvent(this, "", params)
                       }
                       else -> { //分享到微信
                           // The link is built from the shop name and tag id. The title joins shop
                           // name and goods name, e.g. "ShopA" and "Sofa" give "ShopASofa".
                           val url = SkipToVrWebUtil.buildVrWebUrl(orderDetail!!.shopName, orderDetail!!.tagId.toString(), "")
                           val titleValue = orderDetail!!.shopName.toString() + "" + orderDetail!!.goodsName
                           val mWXUtils = WXUtils(this)
                           mWXUtils.shareWebpageToSession(this, url, titleValue, "3D实景展示，手机逛遍家居卖场！", orderDetail!!.imgUrl, "")
                           BuryPointUtils.trackClick(this, "", "9070", orderCode)
                           val params = HashMap<String, Any>()
                           params["mOrderCode"] = orderCode
                           UMengEventUtils.sendEvent(this, "", params)
                       }
                   }
               }
            }
            R.id.btn_service -> {
               if (orderDetail != null) {
                   // Statuses 10, 20, 60 and 75 open the shop's group chat. Statuses 70, 80 and
                   // every other status open the delete dialog and differ only in the tracking id
                   // sent.
                   when (orderDetail!!.orderStatus) {
                       10, 20, 60, 75 -> {          //联系商家
                           openGroupChat(orderDetail!!.shopUniqueId)
                           BuryPointUtils.trackClick(this,"","9066", orderCode)
                           val params = HashMap<String, Any>()
                           params["mOrderCode"] = orderCode
                           UMengEventUtils.sendEvent(this, "", params)
                       }
                       70 -> {
                           showDeleteDialog()
                           BuryPointUtils.trackClick(this,"","9069", orderCode)
                           val params = HashMap<String, Any>()
                           params["mOrderCode"] = orderCode
                           UMengEventUtils.sendEvent(this, "", params)
                       }
                       80 -> {
                           showDeleteDialog()
                           BuryPointUtils.trackClick(this,"","9066", orderCode)
                           val params = HashMap<String, Any>()
                           params["mOrderCode"] = orderCode
                           UMengEventUtils.sendEvent(this, "", params)
                       }
                       else -> {              //删除订单
                           showDeleteDialog()
                           BuryPointUtils.trackClick(this,"","9069", orderCode)
                           val params = HashMap<String, Any>()
                           params["mOrderCode"] = orderCode
                           UMengEventUtils.sendEvent(this, "", params)
                       }
                   }
               }
            }
        }
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        initTitleBar()
        loadOrderDetail()
        initOnClickListener(R.id.btn_service, R.id.btn_sure_use)
    }

    /**
     * 联系商家
     */
    private fun contactShopVr() {

        SkipToVrWebUtil.openH5Page(this, Constant.ConfigUrl.servePageUrl + orderDetail!!.shopUniqueId, "")
    }

    /**
     * 打开群聊
     */
    private fun openGroupChat(shopName: String) {
        // The parameter holds the shop's unique id despite its name; it is sent as shopUniqueId
        // together with type 1.
        val objectRequsetBody = ParamsBuilder.create()
                .addString("shopUniqueId", shopName).addNumber("type", 1)
                .toJsonObject()
        val callback = object : Consumer<ResDelegate<GroupBean>> {
            @Throws(Exception::class)
            override fun accept(t: ResDelegate<GroupBean>?) {
                // A reply without data or without groupInfo is dropped, so the chat opens only
                // when the group account is known.
                if (t != null && t.data != null && t.data!!.groupInfo != null) {
                    val info = t.data!!.groupInfo
                    val bundle = Bundle()
                    bundle.putString("roomId", info!!.imAccount)
                    bundle.putString("roomName", info.username)
                    bundle.putString("imgPath", info.avatarUrl)
                    // imAccount is the conversation target id and username is its title; the
                    // bundle repeats them with the avatar URL as extras.
                    RongIM.getInstance().startConversation(this@OrderDetailActivity, Conversation.ConversationType.GROUP, info.imAccount, info.username, bundle)
                }
            }
        }

        // The request runs on the io scheduler and its result is handled on the main thread,
        // because startConversation launches UI. The error consumer is empty, so a failed request
        // changes nothing on screen.
        BusinessHttpClientUtils.Builder.build().askShopInfo(objectRequsetBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, Consumer<Throwable> { })
    }

    override fun registerPresenter(): Class<OrderPresenter> {
        return OrderPresenter::class.java
    }

    // A null reply is ignored for every request code, so, for instance, a confirm-receipt reply
    // with no data shows no toast.
    override fun onResult(requestCode: Int, data: Any?) {
        if (data == null) {
            return
        }
        when (requestCode) {
            1 -> {
                // Caches the order so the click handlers, payOrder and the reorder branch can read
                // it.
                orderDetail = data as OrderDetailBean
                orderStatus = orderDetail!!.orderStatus
                updateStatusView(orderStatus)

                //备注
                if (TextUtils.isEmpty(orderDetail!!.userRemark)) {
                    // An empty remark hides the view instead of showing blank text.
                    tv_remarks_information.visibility = View.GONE
                } else {
                    tv_remarks_information.text = orderDetail!!.userRemark.toString() + ""
                }
                //地址
                if (!VerifyUtils.isBlank(orderDetail!!.provinceName) && !VerifyUtils.isBlank(orderDetail!!.cityName)) {
                    // Province and city are put in front only when both are non-blank. For
                    // example, "Guangdong", "Shenzhen" and "Road 1" give "GuangdongShenzhenRoad
                    // 1", while a blank city leaves just "Road 1".
                    tv_address.text = orderDetail!!.provinceName + orderDetail!!.cityName + orderDetail!!.orderAddress
                } else {
                    tv_address.text = orderDetail!!.orderAddress
                }
                //店名
                tv_shop_name.text = orderDetail!!.shopName
                //商场
                tv_mall.text = orderDetail!!.shopAddress
                //商品名称
                tv_goods_name.text = orderDetail!!.goodsName
                //价格
                if (orderDetail!!.goodsPrice != null) {
                    // A zero price hides the value. A non-zero price is shown cut down to an
                    // integer, e.g. 199.9 shows as "199".
                    if (orderDetail!!.goodsPrice != 0.toFloat()) {
                        tv_price2_key.visibility = View.VISIBLE
                        tv_price2_value.visibility = View.VISIBLE
                        tv_price2_value.text = orderDetail?.goodsPrice?.toInt().toString() + ""
                    } else {
                        tv_price2_value.visibility = View.GONE
                    }
                } else {
                    tv_price2_value.visibility = View.GONE
                }
                //联系人
                tv_contract.text = TextHandleUtils.abbreviateLong(orderDetail!!.username!!)
                //联系电话
                tv_phone.text = orderDetail!!.mobile
                //商品规格
                if (TextUtils.isEmpty(orderDetail!!.goodsSpec)) {
                    // Empty spec, origin, colour and material fields are made INVISIBLE rather
                    // than GONE, so they keep their space in the layout.
                    tv_specifications.visibility = View.INVISIBLE
                } else {
                    tv_specifications.text = orderDetail!!.goodsSpec.toString() + ""
                }
                //商品产地
                if (TextUtils.isEmpty(orderDetail!!.goodsOrigin)) {
                    tv_goods_address.visibility = View.INVISIBLE
                } else {
                    tv_goods_address.text = orderDetail!!.goodsOrigin.toString() + ""
                }
                //商品颜色
                if (TextUtils.isEmpty(orderDetail!!.goodsColor)) {
                    tv_goods_color.visibility = View.INVISIBLE
                } else {
                    tv_goods_color.text = orderDetail!!.goodsColor.toString() + ""
                }
                //材质
                if (TextUtils.isEmpty(orderDetail!!.goodsMaterial)) {
                    tv_material_quality.visibility = View.INVISIBLE
                } else {
                    tv_material_quality.text = orderDetail!!.goodsMaterial.toString() + ""
                }
                //详情
                if (TextUtils.isEmpty(orderDetail!!.goodsDesc)) {
                    tv_goods_detail.text = "  "
                } else {
                    tv_goods_detail.text = orderDetail!!.goodsDesc.toString() + ""
                }
                //类型
                if (orderDetail != null && orderDetail!!.orderType == 1) {
                    tv_order_type.text = ""
                } else if (orderDetail != null && orderDetail!!.orderType == 3) {
                    tv_order_type.text = ""
                } else if (orderDetail != null && orderDetail!!.orderType == 2) {
                    tv_order_type.text = ""
                }
                //价格
                tv_order_price.text = orderDetail!!.amount!!.toInt().toString() + ""
                //单号
                tv_order_no.text = orderDetail!!.orderCode.toString() + ""
                //时间
                tv_order_time.text = orderDetail!!.orderCreateTime.toString() + ""

                tv_pay_time.text = orderDetail!!.orderPaymentTime.toString() + ""
                //退款申请时间
                if (orderDetail!!.orderStatus == 70) {
                    // The refund time is filled in and shown only for status 70.
                    tv_return_time.text = orderDetail!!.refundTime.toString() + ""
                    tv_return_time.visibility = View.VISIBLE
                }
                //图片
                val imageLoader = GlideImageLoader()
                imageLoader.loadCenterCrop(this, orderDetail!!.imgUrl, iv_goods, R.mipmap.mrt_116)

            }
            2 -> {  //立即付款
                // Stores the token and at once builds the pay-params request from the loaded
                // order's goods id, user name and remark.
                mToken = data as String
                payOrder(orderDetail!!.goodsId.toString() + "", orderDetail!!.username.toString() + "", orderDetail!!.userRemark.toString() + "")
            }
            3 -> {  //支付参数
                val payParamsBean = data as PayParamsBean
                // The order code from the pay parameters replaces the field, so fetchOrderDetail
                // queries this payment's order.
                orderCode = payParamsBean.orderCode
                val payUtils = PayUtils()
                // Success and failure both query the pay result. Either way the screen reloads the
                // order, and the reply to request 5 re-enables the button.
                payUtils.pay(this, payParamsBean.body, object : AlipayCallBack {
                    override fun onSuccess() {
                        fetchOrderDetail()
                    }

                    override fun onFailure() {
                        fetchOrderDetail()
                    }

                })
            }
            4 -> {//确认收货
                // The order is reloaded only when the reply is true; the toast shows in both
                // cases.
                if (data as Boolean) {
                    loadOrderDetail()
                }
                ToastUtil.showSuccessToast("", this)
            }
            5 -> {
                // Re-enables the payment button and reloads. loadOrderDetail also resets orderCode
                // from the intent extra.
                btn_sure_use.isClickable = true
                loadOrderDetail()
            }
            6 -> {
                // A successful delete closes the screen, which still returns the status through
                // finish.
                ToastUtil.showSuccessToast("", this)
                finish()
            }
            7 -> {
                val goodsStatusBean = data as GoodsStatusBean
                // Deleted goods only show a toast. Otherwise order types 1, 2 and 3 open the order
                // page with the tag id as label id, type 0 shows a not-supported toast, and any
                // other type does nothing.
                if (goodsStatusBean.deleteFlag) {
                    ToastUtil.showSuccessToast("", this)
                } else {
                    when (goodsStatusBean.orderType) {
                      0 -> ToastUtil.showSuccessToast("商品不支持下单！", this)
                      1 -> payOrderOpen(orderDetail!!.tagId.toString() + "", orderDetail!!.shopUniqueId)
                      2 -> payOrderOpen(orderDetail!!.tagId.toString() + "", orderDetail!!.shopUniqueId)
                      3 -> payOrderOpen(orderDetail!!.tagId.toString() + "", orderDetail!!.shopUniqueId)
                    }
                }
            }
        }

    }

    /**
     * 支付回调后按订单编号查询
     */
    private fun fetchOrderDetail() {
        val paramsBuilder = ParamsBuilder.create().addString("orderCode", orderCode)
        val jsonObject = paramsBuilder.toJsonObject()
        // Request code 5 sends the reply to the branch that re-enables the button and reloads the
        // order.
        presenter.queryPayResult(5, jsonObject, true)
    }

    override fun onErrorResult(requestCode: Int, msg: String?) {
        // Every failed request re-enables the payment button, so after a failed token or
        // pay-params request the user can tap again.
        btn_sure_use.isClickable = true
        ToastUtil.showSuccessToast(msg, this)
    }

    private fun initTitleBar() {

        common_bar.setTitle("")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                this@OrderDetailActivity.finish()
            }
        })
    }

    override fun finish() {
        // The last loaded status is returned with result code 1, whether the screen closes through
        // the back button, after a delete, or any other way.
        val intent = Intent()
        intent.putExtra("orderStatus", orderStatus)
        setResult(1, intent)
        super.finish()
    }

    private fun loadOrderDetail() {
       // Reads the order code from the intent on every call, so each reload targets the order the
       // screen was opened with.
       orderCode = intent.getStringExtra("orderCode")
       presenter.requestOrderDetail(1, orderCode, true)
    }

    /**
     * 更新状态视图
     */
    private fun updateStatusView(status : Int) {
        // Sets the icon and labels for each status. Statuses 60 and 75 hide the main button; the
        // payment time is shown for 20, 70 and unlisted statuses and hidden for 10 and 80.
        when (status) {
            10 -> {
                iv_order_status.setImageResource(R.mipmap.icon_not_pay)
                tv_order_status.text = ""
                btn_sure_use.text = ""
                tv_pay_time.visibility = View.GONE
            }
            20 -> {
                iv_order_status.setImageResource(R.mipmap.icon_have_order)
                tv_order_status.text = ""
                btn_sure_use.text = ""
                tv_pay_time.visibility = View.VISIBLE
            }
            60 -> {
                iv_order_status.setImageResource(R.mipmap.icon_order_return)
                tv_order_status.text = ""
                btn_sure_use.visibility = View.GONE
            }
            70 -> {
                iv_order_status.setImageResource(R.mipmap.icon_order_return)
                tv_order_status.text = ""
                btn_sure_use.text = ""
                btn_service.text = ""
                tv_pay_time.visibility = View.VISIBLE
            }
            75 -> {
                iv_order_status.setImageResource(R.mipmap.icon_order_return)
                tv_order_status.text = ""
                btn_sure_use.visibility = View.GONE
            }
            80 -> {
                iv_order_status.setImageResource(R.mipmap.icon_order_return)
                tv_order_status.text = ""
                btn_sure_use.text = ""
                btn_service.text = ""
                tv_pay_time.visibility = View.GONE
            }
            else -> {
                iv_order_status.setImageResource(R.mipmap.icon_order_complete)
                tv_order_status.text = ""
                btn_sure_use.text = ""
                btn_service.text = ""
                tv_pay_time.visibility = View.VISIBLE
            }
        }

    }

    /**
     * 支付
     */
    private fun payOrderOpen(labelId: String, shopUniqueId: String) {
        // Opens the order page for the same tag and shop so a new order can be placed.
        val intent = Intent(this@OrderDetailActivity, PayOrderActivity::class.java)
        intent.putExtra("labelId", labelId)
        intent.putExtra("shopUniqueId", shopUniqueId)
        startActivity(intent)
    }

    /**
     * 删除订单
     */
    private fun showDeleteDialog() {
        CommonDialog.Builder(this@OrderDetailActivity)
                .withTitle("")
                .withRightButtonText("")
                .withRightClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(clickView: View) {
                        // Deletes by the orderCode field, so it acts on whichever code was stored
                        // last.
                        presenter.deleteOrder(6, orderCode, true)
                    }
                })
                .withLeftButtonText("")
                .withLeftClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(clickView: View) {

                    }
                })
                .show()
    }

    /**
     * 确认收货弹窗
     */
    private fun showDialog(orderCode : String) {
        val builder = CommonDialog.Builder(this@OrderDetailActivity)
        // setTitleText, called after show, replaces the title set here.
        builder.withTitle("是否确认收货？")
                .withRightButtonText("")
                .withRightClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(clickView: View) {
                        // The right button sends the confirm-receipt request; the left button's
                        // listener has no action.
                        cancelOrder(orderCode)
                    }
                })
                .withLeftButtonText("")
                .withLeftClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(clickView: View) {

                    }
                })
                .show()
        builder.setTitleText("确认收货后，资金将付给商家，且不可线上退还。是否继续")
    }

    /**
     * 确认收货
     */
    fun cancelOrder(orderCode: String) {
        // Despite its name, this sends the confirm-receipt request, code 4, with the current user
        // id and source "app".
        val paramsBuilder = ParamsBuilder.create()
                .addString("orderCode", orderCode)
                .addString("userId", BaseManager.userId.toString() + "")
                .addString("source", "app")
        val jsonObject = paramsBuilder.toJsonObject()
        presenter.confirmReceipt(4, jsonObject, true)
    }

    /**
     * 支付订单
     */
    fun payOrder(goodsId: String, userName: String, remark: String) {
        // This local code comes from the intent and shadows the field; it is null when the extra
        // is absent.
        val orderCode = if (intent.hasExtra("orderCode")) intent.getStringExtra("orderCode") else null
        val paramsBuilder = ParamsBuilder.create()
                .addString("goodsId", goodsId + "")
                .addString("mobile", orderDetail!!.mobile)
                .addString("orderCode", orderCode)
                .addString("paymentSource", "app")
                .addString("paymentType", "alipay")
                .addString("userId", BaseManager.userId.toString() + "")
                .addString("userRemark", remark)
                .addNumber("orderType", orderDetail!!.orderType)
                .addString("username", userName)
        val jsonObject = paramsBuilder.toJsonObject()
        // The token from request 2 travels with the parameters, and the reply arrives as request
        // 3.
        presenter.requestPayParams(3, jsonObject, mToken, true)
    }

    /**
     * 校验商品状态
     */
    fun checkGoodsStatus(goodsId: String, labelId: String, shopUniqueId: String) {
        val paramsBuilder = ParamsBuilder.create()
                .addString("goodsId", goodsId + "")
                .addString("labelId", labelId)
                .addString("shopUniqueId", shopUniqueId)
        val jsonObject = paramsBuilder.toJsonObject()
        // The reply arrives as request 7, which decides whether a new order page opens.
        presenter.checkGoodsStatus(7, jsonObject, false)
    }

    override fun onResume() {
        super.onResume()
        // Works with onPause: resumed at 10,000 ms and paused at 13,500 ms gives a stay time of
        // 3,500 ms.
        enterTime = System.currentTimeMillis()

        // The page view is tracked with orderCode as it stands at that moment.
        BuryPointUtils.trackPvUv(this, "", "9064", orderCode)

        val params = HashMap<String, Any>()
        params["mOrderCode"] = orderCode
        UMengEventUtils.sendEvent(this, "", params)
    }

    override fun onPause() {
        super.onPause()
        val currentTime = System.currentTimeMillis()
        val stayTime = currentTime - enterTime
        BuryPointUtils.trackStayTime(this, "", "9065", stayTime.toString() + "", orderCode)

        val params = HashMap<String, Any>()
        params["stayTime"] =  stayTime
        params["mOrderCode"] = orderCode
        UMengEventUtils.sendEvent(this, "", params)
    }

}
