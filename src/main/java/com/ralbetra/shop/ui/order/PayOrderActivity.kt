/*
 * Collects a buyer's contact details for one labelled product, creates an order and hands the
 * returned payment body to PayUtils, then checks the payment outcome once the user is back on this
 * screen. Every presenter call carries one of the TYPE_ request codes, and onResult or
 * onErrorResult switches on that code to pick the next step. Submitting is a chain: the confirm
 * button requests a token, the token triggers createOrder, and its reply starts payment and sets
 * paying. Lifecycle callbacks keep a visibility counter and a returnedFromPay flag so the status
 * query runs after a return, and a successful query opens the order detail screen.
 */
package com.ralbetra.shop.ui.order

import android.content.Intent
import android.os.Handler
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.utils.SoftHideKeyBoardUtil
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.shop.Constant
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.CityDataBean
import com.ralbetra.shop.data.bean.order.GoodsInfo
import com.ralbetra.shop.data.bean.order.GoodsStatusBean
import com.ralbetra.shop.data.bean.order.PayParamsBean
import com.ralbetra.shop.listener.AlipayCallBack
import com.ralbetra.shop.util.PayUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.ralbetra.shop.view.SelectAddressPopup
import java.util.regex.Pattern

/**
 * 支付订单
 */
class PayOrderActivity : BaseIMActivity<OrderContract.OrderPresenter>(), OrderContract.OrderView {
    override fun registerPresenter(): Class<OrderPresenter> = OrderPresenter::class.java

    /**
     * Set only by the SelectAddressPopup listener; cityCode stays null until an area is picked,
     * and submitOrder sends whatever it holds.
     */
    private var cityCode:String?=null
    private var address:String?=null

    /**
     * Request codes echoed back to onResult and onErrorResult so each reply can be told apart;
     * they must stay distinct.
     */
    companion object {
        /**商品详情 */
        const val TYPE_GOODS_INFO = 1
        /**查询支付状态 */
        const val TYPE_NAVIGATE_DETAIL = 2
        /** 支付宝支付参数*/
        const val TYPE_PAY_PARAMS = 3
        /** 获取提交订单所需的 token */
        const val TYPE_SUBMIT_ORDER = 4
        /**获取城市信息*/
        const val TYPE_CITY_DATA = 5
    }

    /**
     * Only the confirm button starts network work; the agreement links open web pages and the area
     * row opens a picker.
     */
    override fun onClickEvent(paramView: View?) {
        if (paramView == null) return
        when (paramView.id) {
            R.id.btn_sure -> {
                val checkBox = findViewById<View>(R.id.cb_check) as CheckBox
                if (checkBox.isChecked) {
                    // Values are read and trimmed at tap time and kept in fields, because the
                    // token reply later passes username and remark on to submitOrder.
                    mobile = (findViewById<View>(R.id.et_phone) as EditText).text.trim().toString()
                    username = (findViewById<View>(R.id.et_username) as EditText).text.trim().toString()
                    remark = (findViewById<View>(R.id.et_remark) as EditText).text.trim().toString()

                    val currentTimeMillis = System.currentTimeMillis()
                    // A validation toast shows only if more than toastIntervalMillis (1500 ms)
                    // have passed since the last failed check, and every failure resets the clock
                    // even when no toast is shown. Example: failed taps at 0 ms, 1000 ms and 2000
                    // ms show no toast on the second and third, because each gap is 1000 ms; the
                    // first always shows because lastToastTimeMillis starts at 0.
                    val isInterval = currentTimeMillis - lastToastTimeMillis > toastIntervalMillis

                    // Username is checked before mobile, so only the first failing field is
                    // reported per tap.
                    if (VerifyUtils.isBlank(username)) {
                        if (isInterval) ToastUtil.showSuccessToast("联系人不能为空", this@PayOrderActivity)
                        lastToastTimeMillis = currentTimeMillis
                        return
                    }

                    if (VerifyUtils.isBlank(mobile)) {
                        if (isInterval) ToastUtil.showSuccessToast("手机号不能为空", this@PayOrderActivity)
                        lastToastTimeMillis = currentTimeMillis
                        return
                    } else {
                        // matches() requires the whole trimmed mobile to fit the pattern, not just
                        // part of it.
                        val pattern = Pattern.compile("")
                        if (!pattern.matcher(mobile).matches()) {
                            if (isInterval) ToastUtil.showSuccessToast("请输入正确的手机号", this@PayOrderActivity)
                            lastToastTimeMillis = currentTimeMillis
                            return
                        }
                    }

                    val sureButton = findViewById<View>(R.id.btn_sure) as Button
                    // Disabled before the token request so repeated taps cannot start a second
                    // submit chain; only onErrorResult makes it clickable again.
                    sureButton.isClickable = false
                    // The token comes back in onResult under TYPE_SUBMIT_ORDER, which then calls
                    // submitOrder.
                    presenter.requestPayToken(TYPE_SUBMIT_ORDER)

                    // Click tracking is sent only after validation passed and the request was
                    // issued.
                    BuryPointUtils.trackClick(this@PayOrderActivity, "", "8774", labelId, shopUniqueId)
                    val umengParams = HashMap<String, String>()
                    umengParams.put("mLabelId", labelId)
                    umengParams.put("shopId", shopUniqueId)
                    UMengEventUtils.sendEvent(this, "", umengParams)
                } else {
                    // With the agreement unchecked, no field is read or validated.
                    ToastUtil.showSuccessToast("请先同意用户服务协议和隐私政策", this)
                }
            }
            R.id.tv_user_service -> SkipToVrWebUtil.openH5Page(this, Constant.ConfigUrl.explainUrlType2, "")
            R.id.tv_privacy -> SkipToVrWebUtil.openH5Page(this, Constant.ConfigUrl.explainUrlType1, "")
            // The keyboard is hidden first so it does not cover the popup; if the city data reply
            // has not arrived, the tap does nothing.
            R.id.layout_area -> {
                SoftHideKeyBoardUtil().hideKeyboard(findViewById<LinearLayout>(R.id.layout_user_info))
                if (cityData != null) {
                    SelectAddressPopup(this@PayOrderActivity, cityData!!, object : SelectAddressPopup.OnSelectAddressListener {
                        override fun onAddressSelected(address: String, cityCode: String) {
                            // Stores the picked area for submitOrder and shows it in the area row.
                            this@PayOrderActivity.address = address
                            (findViewById<TextView>(R.id.tv_area_value) as TextView).text = address
                            this@PayOrderActivity.cityCode=cityCode
                        }
                    }).show()
                }
            }
        }
    }

    /**
     * Copied from the goods info reply and sent with the order; stays 0 if that reply never
     * arrives.
     */
    private var orderType: Int = 0
    /**
     * username, mobile and remark are set on each valid submit before the token request, which is
     * what lets the TYPE_SUBMIT_ORDER branch use username!! and remark!!.
     */
    private var username: String? = null
    private var mobile: String? = null
    private var remark: String? = null

    private var goodsStatus: GoodsStatusBean? = null
    private var cityData: CityDataBean? = null
    /**
     * Assigned only by the TYPE_SUBMIT_ORDER reply, immediately before submitOrder reads it.
     */
    private lateinit var token: String

    /**
     * resumeTimeMillis marks the latest onResume for stay-time tracking in onPause.
     */
    private var resumeTimeMillis: Long = 0
    /**
     * Incremented in onRestart and onResume, decremented in onPause and onStop. On first launch
     * onResume gives 1; leaving for payment gives 0 then -1; coming back gives 0 then 1. A screen
     * that only pauses this one goes 1, 0, 1. Either way the value is 1 once fully resumed.
     */
    private var visibleCount = 0
    /**
     * Set on every pause and cleared when a status query fires, so that one query runs per return.
     */
    private var returnedFromPay = false
    private var lastToastTimeMillis: Long = 0
    /**
     * Empty until the TYPE_PAY_PARAMS reply; the first order request sends it empty, and a later
     * resubmit sends the previous order's code.
     */
    private var orderCode: String = ""
    /**
     * Filled from the goods info reply; stays empty if the user submits before that reply arrives.
     */
    private var goodsId = ""

    private var shopUniqueId = ""
    private var labelId = ""

    private var toastIntervalMillis: Long = 1500

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_order
    }

    /**
     * readIntentExtras must run before loadGoodsInfo, because the goods request uses labelId; city
     * data is requested alongside it.
     */
    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        initTitleBar()
        readIntentExtras()
        loadGoodsInfo()
        presenter.getCityData(TYPE_CITY_DATA)

        initOnClickListener(R.id.btn_sure, R.id.tv_user_service, R.id.tv_privacy, R.id.layout_area)
        (findViewById<View>(R.id.et_phone) as EditText).setText(BaseManager.cachedUserMobile, TextView.BufferType.EDITABLE)
        (findViewById<View>(R.id.et_address) as EditText).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40)) // 地址长度限制 40
        (findViewById<View>(R.id.et_remark) as EditText).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200)) // 用户备注 长度限制 200

    }

    /**
     * Back only finishes this screen, with no check on a pending payment.
     */
    private fun initTitleBar() {
        (findViewById<View>(R.id.common_bar) as NativeTitleBar).setTitle("")
        (findViewById<View>(R.id.common_bar) as NativeTitleBar).setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })
    }

    /** 加载商品信息  */
    private fun loadGoodsInfo() {
        // Sends whatever labelId holds, which is empty if the intent had no labelId extra.
        presenter.getGoodsInfo(TYPE_GOODS_INFO, labelId, true)
    }

    /** 读取传递的数据  */
    private fun readIntentExtras() {
        // Defaults are overwritten only when the extra is present.
        if (intent.hasExtra("labelId")) labelId = intent.getStringExtra("labelId")
        if (intent.hasExtra("shopUniqueId")) shopUniqueId = intent.getStringExtra("shopUniqueId")
    }

    /** 显示订单详情  */
    private fun openOrderDetail() {
        // The detail screen is keyed by labelId and the orderCode from the last TYPE_PAY_PARAMS
        // reply.
        val intent = Intent(this, OrderDetailActivity::class.java)
        intent.putExtra("labelId", labelId)
        intent.putExtra("orderCode", orderCode)
        startActivity(intent)
    }

    /**
     * The address is read straight from its field at this moment, while mobile, cityCode and
     * orderCode come from fields set earlier; paymentSource and paymentType are fixed.
     */
    private fun submitOrder(goodsId: String, username: String, remark: String) {
        val json = ParamsBuilder.create()
                .addString("goodsId", goodsId + "")
                .addString("mobile", mobile)
                .addString("orderCode", orderCode)
                .addString("orderAddress", (findViewById<View>(R.id.et_address) as EditText).text.toString())
                .addNumber("orderType", orderType)
                .addString("cityCode",cityCode)
                .addString("paymentSource", "app")
                .addString("paymentType", "alipay")
                .addString("userId", "" + BaseManager.userId)
                .addString("userRemark", remark)
                .addString("username", username)
                .toJsonObject()
        // The token from the previous step travels with the order body, and the reply arrives as
        // TYPE_PAY_PARAMS.
        presenter.createOrder(TYPE_PAY_PARAMS, json, token, true)
    }


    /**
     * Successful replies only; failures go to onErrorResult with the same codes.
     */
    override fun onResult(resultType: Int, result: Any?) {
        when (resultType) {
            TYPE_GOODS_INFO -> {
                val info = result as GoodsInfo
                val goodsInfo = info.goodsInfo
                // goodsInfo!! throws if the reply has no nested goods info.
                goodsId = goodsInfo!!.goodsId.toString() + ""
                // The server value replaces the shopUniqueId from the intent, so later tracking
                // events use it.
                shopUniqueId = info.shopUniqueId
                (findViewById<View>(R.id.tv_shop_name) as TextView).text = info.shopName
                (findViewById<View>(R.id.tv_mall) as TextView).text = info.address
                (findViewById<View>(R.id.tv_goods_name) as TextView).text = goodsInfo.goodsName

                // Optional fields are hidden when empty; only the price branch also reveals its
                // key label, so that label stays as laid out when the price is empty.
                if (TextUtils.isEmpty(goodsInfo.goodsPrice)) {
                    (findViewById<View>(R.id.tv_price2_value) as TextView).visibility = View.GONE
                } else {
                    (findViewById<View>(R.id.tv_price2_value) as TextView).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_price2_key).visibility = View.VISIBLE
                    (findViewById<View>(R.id.tv_price2_value) as TextView).text = goodsInfo.goodsPrice + ""
                }

                if (TextUtils.isEmpty(goodsInfo.goodsSpec)) {
                    (findViewById<View>(R.id.tv_specifications) as TextView).visibility = View.GONE
                } else{
                    (findViewById<View>(R.id.tv_specifications) as TextView).text = goodsInfo.goodsSpec + ""
                }


                if (TextUtils.isEmpty(goodsInfo.goodsOrigin)) {
                    (findViewById<View>(R.id.tv_goods_address) as TextView).visibility = View.GONE
                } else{
                    (findViewById<View>(R.id.tv_goods_address) as TextView).text = goodsInfo.goodsOrigin + ""
                }


                if (TextUtils.isEmpty(goodsInfo.goodsColor)) {
                    (findViewById<View>(R.id.tv_goods_color) as TextView).visibility = View.GONE
                } else{
                    (findViewById<View>(R.id.tv_goods_color) as TextView).text = goodsInfo.goodsColor + ""
                }


                if (TextUtils.isEmpty(goodsInfo.goodsMaterial)) {
                    (findViewById<View>(R.id.tv_material_quality) as TextView).visibility = View.GONE
                } else{
                    (findViewById<View>(R.id.tv_material_quality) as TextView).text = goodsInfo.goodsMaterial + ""
                }


                // Kept for submitOrder; values other than 1, 2 or 3 leave the order type text
                // untouched.
                orderType = goodsInfo.orderType
                if (goodsInfo.orderType == 1 || goodsInfo.orderType == 3) {
                    (findViewById<View>(R.id.tv_order_type) as TextView).text = ""
                } else if (goodsInfo.orderType == 2) {
                    (findViewById<View>(R.id.tv_order_type) as TextView).text = ""
                }

                // A deposit takes precedence; otherwise orderType 2 shows the fixed amount without
                // changing visibility, and any other type hides the price. The amounts are
                // converted with toInt() before display.
                if (goodsInfo.canDeposit) {
                    (findViewById<View>(R.id.tv_order_price) as TextView).text = goodsInfo.depositAmount.toInt().toString() + ""
                    (findViewById<View>(R.id.tv_order_price) as TextView).visibility = View.VISIBLE
                } else {
                    if (goodsInfo.orderType == 2) {
                        (findViewById<View>(R.id.tv_order_price) as TextView).text = goodsInfo.fixedAmount.toInt().toString() + ""
                    } else {
                        (findViewById<View>(R.id.tv_order_price) as TextView).visibility = View.GONE
                    }
                }

                // An empty description shows two spaces instead of hiding the view.
                if (TextUtils.isEmpty(goodsInfo.goodsDesc)) {
                    (findViewById<TextView>(R.id.tv_goods_detail)).text = "  "
                } else{
                    (findViewById<TextView>(R.id.tv_goods_detail)).text = goodsInfo.goodsDesc + ""
                }
                // The mipmap resource is the placeholder image for the goods picture.
                GlideImageLoader().loadCenterCrop(this, info.tagImgUrl, findViewById<ImageView>(R.id.iv_goods), R.mipmap.mrt_116)
            }
            TYPE_PAY_PARAMS -> {
                // orderCode is saved for the status query and the detail screen; paying must be
                // true before payment starts so the delayed check in onResume can fire on return.
                val paramsBean = result as PayParamsBean
                orderCode = paramsBean.orderCode
                paying = true
                PayUtils().pay(this, paramsBean.body, object : AlipayCallBack {
                    // Both callbacks do nothing; the outcome is taken only from the status query
                    // after returning.
                    override fun onSuccess() = Unit
                    override fun onFailure() = Unit
                })
            }
            TYPE_SUBMIT_ORDER -> {
                // Uses the username and remark stored on the confirm tap.
                token = result as String
                submitOrder(goodsId, username!!, remark!!)
            }

            TYPE_NAVIGATE_DETAIL -> {
                // A successful status query opens the detail screen and closes this one.
                openOrderDetail()
                finish()
            }

            TYPE_CITY_DATA -> {
                // Once set, the area row can open the picker.
                cityData = result as CityDataBean
            }
            else -> {
            }
        }
    }

    /**
     * Set when payment starts and never cleared, so every later return with the right visibility
     * re-queries the status.
     */
    private var paying = false

    /**查询支付状态*/
    private fun queryPayStatus() {
        // The query is keyed only by orderCode.
        val params = ParamsBuilder.create()
                .addString("orderCode", orderCode)
                .toJsonObject()

        presenter.queryPayResult(TYPE_NAVIGATE_DETAIL, params, false)
    }


    /**
     * Every failure re-enables the confirm button and shows the message; a failed status query
     * still opens the detail screen but, unlike the success path, does not finish this one.
     */
    override fun onErrorResult(resultType: Int, message: String?) {
        val sureButton = findViewById<View>(R.id.btn_sure) as Button
        sureButton.isClickable = true
        ToastUtil.showSuccessToast(message, this)
        if (resultType == TYPE_NAVIGATE_DETAIL) {
            openOrderDetail()
        }
    }

    override fun onRestart() {
        super.onRestart()
        visibleCount++
    }

    override fun onResume() {
        super.onResume()
        val currentTimeMillis = System.currentTimeMillis()
        resumeTimeMillis = currentTimeMillis

        // Page-view tracking runs on every resume, including returns from payment.
        BuryPointUtils.trackPvUv(this@PayOrderActivity, "", "", labelId, shopUniqueId, "", "")
        val umengParams = HashMap<String, String>()
        umengParams.put("mLabelId", labelId)
        umengParams.put("shopId", shopUniqueId)
        UMengEventUtils.sendEvent(this@PayOrderActivity, "", umengParams)

        visibleCount++

        Handler().postDelayed({
            if (paying && visibleCount == 1 && returnedFromPay) {
                returnedFromPay = false
                queryPayStatus()
            }
        }, 1000)
    }

    override fun onPause() {
        super.onPause()
        // Stay time is measured from the latest onResume, so each visible stretch is reported
        // separately.
        val stayingMillis = System.currentTimeMillis() - resumeTimeMillis

        BuryPointUtils.trackStayTime(this@PayOrderActivity, "", "8773", stayingMillis.toString(), labelId, shopUniqueId, "", "")
        val umengParams = HashMap<String, String>()
        umengParams.put("stayTime", stayingMillis.toString())
        umengParams.put("mLabelId", labelId)
        umengParams.put("shopId", shopUniqueId)
        UMengEventUtils.sendEvent(this@PayOrderActivity, "", umengParams)

        // returnedFromPay is set on every pause, even without a payment; the paying check in
        // onResume is what limits the query to real payments.
        visibleCount--

        returnedFromPay = true
    }

    /**
     * This second decrement pairs with onRestart's increment; see the visibleCount trace.
     */
    override fun onStop() {
        super.onStop()
        visibleCount--
    }
}
