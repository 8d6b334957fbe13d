/*
 * Creates or edits one shop coupon and holds the form's state in fields that getParameter turns
 * into a JsonObject request body. The companion starters pass a shop id and name, plus a coupon id
 * for edit mode. initView reads those extras, sets the title and wires the radio groups to
 * couponType, discountType and the panel each one shows. In edit mode initData asks the presenter
 * for details, and setData copies them into both the widgets and the fields. The save button calls
 * presenter.couponSave, and showSaveSuccessView or showErrorView report the outcome.
 */
package com.ralbetra.park.business.ui.coupon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.CouponDetailsBean
import com.ralbetra.park.business.data.bean.VRGoodsItem
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.utils.MoneyTextWatcher
import com.ralbetra.park.business.utils.SoftHideKeyBoardUtil
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.park.foundation.util.KeyboardUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.DateUtils
import com.ralbetra.park.publicview.utils.TextHandleUtils
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.business_activity_coupon_edit.*

import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

/**
 * 编辑优惠券
 */
class CouponEditActivity : BaseIMActivity<CouponEditPresenter>(), CouponEditContract.ICouponEditView{

    /**
     * Create-mode starter: no coupon id extra is added, so initView leaves couponId null and the
     * screen opens empty with the default dates.
     */
    companion object {
        fun startCouponEditActivity(context: Context, shopId: String, shopName: String) {
            val intent = Intent(context, CouponEditActivity::class.java)
            intent.putExtra(COUPON_EDIT_SHOP_ID_KEY, shopId)
            intent.putExtra(COUPON_EDIT_SHOP_NAME_KEY, shopName)
            context.startActivity(intent)
        }

        /**
         * Edit-mode starter: it is the presence of this extra, not its value, that switches
         * initView to edit mode, so even a couponId of -1 gets the edit title and a details
         * request.
         */
        fun startCouponEditActivity(context: Context, shopId: String, shopName: String, couponId: Int) {
            val intent = Intent(context, CouponEditActivity::class.java)
            intent.putExtra(COUPON_EDIT_SHOP_ID_KEY, shopId)
            intent.putExtra(COUPON_EDIT_SHOP_NAME_KEY, shopName)
            intent.putExtra(COUPON_EDIT_COUPON_ID_KEY, couponId)
            context.startActivity(intent)
        }

        /**
         * initView reads the extras back under these same keys; changing one string here without
         * the other silently loses that extra.
         */
        const val COUPON_EDIT_COUPON_ID_KEY = "couponEditCouponId"
        const val COUPON_EDIT_SHOP_ID_KEY = "couponEditShopId"
        const val COUPON_EDIT_SHOP_NAME_KEY = "couponEditShopName"
    }

    /**
     * Null means create mode. getParameter adds couponId only when it is non-null, and initData
     * requests details only then.
     */
    private var couponId: Int? = null
    /**1店铺，2商品 */
    private var couponType: Int = 1
    /**1定额抵扣，2折扣，3自定义 */
    private var discountType: Int = 1

    /**
     * Filled by setData or by the goods picker result, and sent only when couponType is 2.
     */
    private var goodsId: Int? = null

    /**
     * Both come from the intent. shopId is sent as shopUniqueId for shop coupons and is also
     * handed to SelectGoodsActivity.
     */
    private var shopId = ""
    private var shopName = ""

    /**
     * The pickers show these defaults before the user changes them: now for both starts, and
     * DateUtils.threeMonthsLaterMillis() for both ends. setData overwrites them in edit mode.
     */
    private var startTime: Long = System.currentTimeMillis()
    private var endTime: Long = DateUtils.threeMonthsLaterMillis()
    private var startUseTime: Long = System.currentTimeMillis()
    private var endUseTime: Long = DateUtils.threeMonthsLaterMillis()

    override fun registerPresenter(): Class<CouponEditPresenter> {
        return CouponEditPresenter::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.business_activity_coupon_edit
    }

    /**
     * Only the inputs of the selected couponType and discountType are read, so text left in hidden
     * panels is never sent. Example: couponType 1 with discountType 2 sends shopUniqueId, discount
     * and thresholdAmount, but no goodsId or usedAmount.
     */
    override fun getParameter(): JsonObject {
        val jsonObject = JsonObject()
        //名称
        val name = coupon_edit_name_et.text.toString().trim()
        jsonObject.addProperty("couponName", name)
        //type
        jsonObject.addProperty("couponType", couponType)
        //way
        jsonObject.addProperty("discountType", discountType)
        //shopInfo
        when(couponType){
            // Exactly one of shopUniqueId or goodsId is sent, chosen by couponType; any other
            // couponType value sends neither.
            1 -> {
                jsonObject.addProperty("shopUniqueId", shopId)
            }
            2 -> {
                jsonObject.addProperty("goodsId", goodsId)
            }
        }

        //way
        when(discountType){
            // Fixed-amount mode sends both amounts as numbers, e.g. money "5" with an empty
            // threshold sends usedAmount 5 and thresholdAmount 0.
            1 -> {
                val money = coupon_edit_money_et.text.toString().trim()
                val needMoney = coupon_edit_need_money_et.text.toString().trim()
                // Empty input, or text that is not a number such as a lone ".", is sent as 0.
                jsonObject.addProperty("usedAmount", if (TextUtils.isEmpty(money)) BigDecimal(0) else (money.toBigDecimalOrNull() ?: BigDecimal(0)))
                jsonObject.addProperty("thresholdAmount", if (TextUtils.isEmpty(needMoney)) BigDecimal(0) else (needMoney.toBigDecimalOrNull() ?: BigDecimal(0)))
            }
            // Discount mode reuses the thresholdAmount key with its own threshold field, so only
            // the visible panel's threshold is sent.
            2 -> {
                val money = coupon_edit_money_et_discount.text.toString().trim()
                val needMoney = coupon_edit_need_money_et_discount.text.toString().trim()
                jsonObject.addProperty("discount", if (TextUtils.isEmpty(money)) BigDecimal(0) else (money.toBigDecimalOrNull() ?: BigDecimal(0)))
                jsonObject.addProperty("thresholdAmount", if (TextUtils.isEmpty(needMoney)) BigDecimal(0) else (needMoney.toBigDecimalOrNull() ?: BigDecimal(0)))
            }
            // Custom mode sends the trimmed text unparsed, so empty or non-numeric input goes out
            // as typed.
            3 -> {
                val money = coupon_edit_money_et_other.text.toString().trim()
                jsonObject.addProperty("customDiscount", money)
                val needMoney = coupon_edit_need_money_et_other.text.toString().trim()
                jsonObject.addProperty("customThreshold", needMoney)
            }
        }
        //num
        val money = coupon_edit_num_et.text.toString().trim()
        // An empty field sends 0; otherwise the text is parsed, e.g. "20" becomes 20.
        jsonObject.addProperty("quantity", if (TextUtils.isEmpty(money)) BigDecimal(0) else BigDecimal(money))
        //time
        jsonObject.addProperty("startTime", startTime)
        jsonObject.addProperty("endTime", endTime)
        jsonObject.addProperty("validStartTime", startUseTime)
        jsonObject.addProperty("validEndTime", endUseTime)
        //rule
        val rule = coupon_edit_rule_et.text.toString().trim()
        jsonObject.addProperty("useDetail", rule)
        // These three values are the same on every save and are not shown anywhere in the form.
        jsonObject.addProperty("maxTakeCount", 1)
        jsonObject.addProperty("overlayFlag", false)
        jsonObject.addProperty("validType", 1)
        // Added last and only in edit mode, so one body shape serves both creating and updating.
        couponId?.let { jsonObject.addProperty("couponId", it) }
        return jsonObject
    }

    /**
     * The screen stays open, so the user can correct the form and save again.
     */
    override fun showErrorView(msg: String?) {
        ToastUtil.showLongPlainToast(msg, this)
    }

    /**
     * setResult only reaches a caller that started this screen for a result; the companion
     * starters use startActivity.
     */
    override fun showSaveSuccessView() {
        ToastUtil.showSuccessToast("保存成功", this)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Besides checking the radio button, each branch assigns the type field and panel visibility
     * itself, so the state matches the data even before any group listener runs. A couponType
     * other than 1 or 2 leaves the previous selection and couponType as they were.
     */
    override fun setData(data: CouponDetailsBean) {
        coupon_edit_name_et.setText(data.couponName)
        val type = data.couponType
        if(type == 1){
            coupon_edit_shop_rb.isChecked = true
            couponType = 1
            coupon_edit_select_shop_rl.visibility = View.VISIBLE
            coupon_edit_select_goods_rl.visibility = View.GONE
        }else if(type == 2) {
            coupon_edit_goods_rb.isChecked = true
            couponType = 2
            coupon_edit_select_shop_rl.visibility = View.GONE
            coupon_edit_select_goods_rl.visibility = View.VISIBLE
            coupon_edit_goods_name_tv.text = data.goodsName
            goodsId = data.goodsId
        }

        // As with couponType, a discountType outside 1 to 3 changes neither the panel nor the
        // field.
        val way = data.discountType
        if(way == 1){
            coupon_edit_sub_rb.isChecked = true
            discountType = 1
            coupon_edit_way_sub_rl.visibility = View.VISIBLE
            coupon_edit_way_discount_rl.visibility = View.GONE
            coupon_edit_way_other_rl.visibility = View.GONE

            // The fraction is kept, so an amount of 12.5 shows as "12.5" and 50.0 as "50". A null
            // amount becomes the text "null".
            coupon_edit_money_et.setText(data.usedAmount?.let { TextChangeUtils.changeNumber(it) }.toString())
            coupon_edit_need_money_et.setText(data.thresholdAmount?.let { TextChangeUtils.changeNumber(it) }.toString())
        }else if(way == 2) {
            coupon_edit_discount_rb.isChecked = true
            discountType = 2
            coupon_edit_way_sub_rl.visibility = View.GONE
            coupon_edit_way_discount_rl.visibility = View.VISIBLE
            coupon_edit_way_other_rl.visibility = View.GONE

            // The discount is shown with plain toString, without the number formatting that the
            // amounts get.
            coupon_edit_money_et_discount.setText(data.discount.toString())
            coupon_edit_need_money_et_discount.setText(data.thresholdAmount?.let { TextChangeUtils.changeNumber(it) }.toString())
        }else if(way == 3) {
            coupon_edit_other_rb.isChecked = true
            discountType = 3
            coupon_edit_way_sub_rl.visibility = View.GONE
            coupon_edit_way_discount_rl.visibility = View.GONE
            coupon_edit_way_other_rl.visibility = View.VISIBLE

            coupon_edit_money_et_other.setText(data.customDiscount)
            coupon_edit_need_money_et_other.setText(data.customThreshold)
        }
        // Each missing time becomes 0, both on its label and in its field, so it is sent back as 0
        // on the next save.
        coupon_edit_num_et.setText(data.quantity.toString())
        coupon_edit_get_start_time_tv.text = DateUtils.formatDate(data.startTimeMill ?: 0L)
        coupon_edit_get_end_time_tv.text = DateUtils.formatDate(data.endTimeMill ?: 0L)
        coupon_edit_use_start_time_tv.text = DateUtils.formatDate(data.validStartTimeMill ?: 0L)
        coupon_edit_use_end_time_tv.text = DateUtils.formatDate(data.validEndTimeMill ?: 0L)
        startTime = data.startTimeMill ?: 0L
        endTime = data.endTimeMill ?: 0L
        startUseTime = data.validStartTimeMill ?: 0L
        endUseTime = data.validEndTimeMill ?: 0L
        coupon_edit_rule_et.setText(data.useDetail)
    }

    /**
     * The time labels show the default field values here; setData overwrites labels and fields
     * later in edit mode.
     */
    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        SoftHideKeyBoardUtil().assistActivity(this)
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener{
            override fun onBackClick(v: View) {
                finish()
            }
        })
        //获得传参
        val bundle = intent.extras
        shopId = intent.getStringExtra(COUPON_EDIT_SHOP_ID_KEY)
        shopName = intent.getStringExtra(COUPON_EDIT_SHOP_NAME_KEY)
        // Checking containsKey first is what keeps couponId null in create mode; getInt alone
        // always yields an Int.
        if (bundle != null && bundle.containsKey(COUPON_EDIT_COUPON_ID_KEY)) {
            couponId = bundle.getInt(COUPON_EDIT_COUPON_ID_KEY, -1)
        }
        if(couponId != null){
            common_bar.setTitle("编辑优惠券")
        }else{
            common_bar.setTitle("新增优惠券")
        }
        coupon_edit_shop_name_tv.text = shopName
        coupon_edit_get_start_time_tv.text = DateUtils.formatDate(startTime)
        coupon_edit_get_end_time_tv.text = DateUtils.formatDate(endTime)
        coupon_edit_use_start_time_tv.text = DateUtils.formatDate(startUseTime)
        coupon_edit_use_end_time_tv.text = DateUtils.formatDate(endUseTime)
        // In this method only the discount field gets MoneyTextWatcher; the other amount fields
        // get no watcher here.
        coupon_edit_money_et_discount.addTextChangedListener(MoneyTextWatcher(coupon_edit_money_et_discount))
        //文字长度判断
        coupon_edit_rule_et
            .addTextChangedListener(object : TextWatcher{
                // The counter counts trimmed text, so "  ab " shows "2/400字"; nothing here stops
                // input beyond 400.
                override fun afterTextChanged(s: Editable?) {
                    val content = s.toString()
                    val trimContent = content.trim()
                    coupon_edit_rule_num_tv.setText("${trimContent.length}/400字")
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        // Panel visibility is what hides the goods selector for shop coupons; couponType is set in
        // the same branch, so getParameter always matches the visible panel.
        coupon_edit_type_rg.setOnCheckedChangeListener { group, checkedId ->
            when (group.checkedRadioButtonId) {
                R.id.coupon_edit_shop_rb -> {
                    couponType = 1
                    coupon_edit_select_shop_rl.visibility = View.VISIBLE
                    coupon_edit_select_goods_rl.visibility = View.GONE
                }
                R.id.coupon_edit_goods_rb -> {
                    couponType = 2
                    coupon_edit_select_shop_rl.visibility = View.GONE
                    coupon_edit_select_goods_rl.visibility = View.VISIBLE
                }
            }
        }
        // Switching modes hides the other panels without clearing their text, so switching back
        // restores earlier input, and getParameter only ever reads the panel for the current
        // discountType.
        coupon_edit_discount_type_rg.setOnCheckedChangeListener { group, checkedId ->
            when (group.checkedRadioButtonId) {
                R.id.coupon_edit_sub_rb -> {
                    discountType = 1
                    coupon_edit_way_sub_rl.visibility = View.VISIBLE
                    coupon_edit_way_discount_rl.visibility = View.GONE
                    coupon_edit_way_other_rl.visibility = View.GONE
                }
                R.id.coupon_edit_discount_rb -> {
                    discountType = 2
                    coupon_edit_way_sub_rl.visibility = View.GONE
                    coupon_edit_way_discount_rl.visibility = View.VISIBLE
                    coupon_edit_way_other_rl.visibility = View.GONE
                }
                R.id.coupon_edit_other_rb -> {
                    discountType = 3
                    coupon_edit_way_sub_rl.visibility = View.GONE
                    coupon_edit_way_discount_rl.visibility = View.GONE
                    coupon_edit_way_other_rl.visibility = View.VISIBLE
                }
            }
        }
        // The save button's clicks are handled in onClickEvent, which asks the presenter to save.
        initOnClickListener(R.id.coupon_edit_btn)
        // The free-text fields (name, the custom pair and the rule) get this treatment; the
        // numeric fields do not.
        TextHandleUtils.setEditTextInputSpeChat(coupon_edit_name_et)
        TextHandleUtils.setEditTextInputSpeChat(coupon_edit_money_et_other)
        TextHandleUtils.setEditTextInputSpeChat(coupon_edit_need_money_et_other)
        TextHandleUtils.setEditTextInputSpeChat(coupon_edit_rule_et)
    }

    /**
     * The ?: -1 never applies, since couponId was just checked, but a mutable property cannot be
     * smart-cast to non-null.
     */
    override fun initData() {
        super.initData()
        if(couponId != null){
            presenter.getDetails(couponId ?: -1)
        }
    }

    /**
     * Saving goes straight to the presenter; any checks on the form happen there or on the server,
     * not in this view.
     */
    override fun onClickEvent(paramView: View?) {
        super.onClickEvent(paramView)
        when(paramView?.id){
            R.id.coupon_edit_btn -> {
                presenter.couponSave()
            }
        }
    }

    /**
     * 点击事件
     */
    fun onCouponEditClick(view: View) {
        // All four time labels open the same picker, which tells them apart by view id. The goods
        // label opens SelectGoodsActivity with request code 100, which onActivityResult matches.
        when (view.id) {
            R.id.coupon_edit_get_start_time_tv -> {
                showDateSelectView(coupon_edit_get_start_time_tv)
            }
            R.id.coupon_edit_get_end_time_tv -> {
                showDateSelectView(coupon_edit_get_end_time_tv)
            }
            R.id.coupon_edit_use_start_time_tv -> {
                showDateSelectView(coupon_edit_use_start_time_tv)
            }
            R.id.coupon_edit_use_end_time_tv -> {
                showDateSelectView(coupon_edit_use_end_time_tv)
            }
            R.id.coupon_edit_goods_name_tv -> {
                val intentGetCoupon = Intent(this, SelectGoodsActivity::class.java)
                intentGetCoupon.putExtra("selectGoodsShopId", shopId)
                startActivityForResult(intentGetCoupon, 100)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both RESULT_OK and code 100 are required, so a cancelled pick keeps the previous goods.
        if(resultCode == Activity.RESULT_OK && requestCode == 100){
            val getgoods = data?.getSerializableExtra("selectGoodsKey")
            // If the extra is missing or is not a VRGoodsItem, goods is null, and both the label
            // and goodsId are cleared.
            val goods = getgoods as? VRGoodsItem
            MyLogger.logErrorWithTag(TAG,"data:$goods")
            coupon_edit_goods_name_tv.text = goods?.goodsName
            goodsId = goods?.goodsId
        }
    }

    /**
     * 控制EditText小数点后只保留一位
     * @param et EditText
     */
    private fun setEditViewListener(et: EditText) {
        // Trace: "12.34" has its dot at index 2 and two digits after it, so the character at index
        // 4 is deleted, leaving "12.3". With no dot, "12" becomes "1". A leading dot such as ".55"
        // is skipped because posDot must be greater than 0. Each deletion edits s, which runs this
        // watcher again on the shorter text.
        et.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                val temp = s.toString()

                // 只输入了小数点时清空
                if (temp.length == 1 && temp == ".") {
                    et.setText("")
                }

                // 小数点在字符串中的位置
                val posDot = temp.indexOf(".")

                // 小数点后超过一位时删除多出的字符
                if (posDot > 0 && temp.length - posDot - 1 > 1 && s != null) {
                    s.delete(posDot + 2, posDot + 3)
                }

                // 没有小数点时只保留一位
                if (!temp.contains(".") && temp.length == 2 && s != null) {
                    s.delete(1, 2)
                }

            }
        })
    }

    /**
     * The keyboard is hidden first so the picker is not covered. The picker opens on the stored
     * millis of the field that matches b's id, e.g. tapping the end label shows endTime's date. An
     * id outside the four leaves time at 0.
     */
    private fun showDateSelectView(b: TextView) {
        hideEditViewSoft()
        // Holds 1 January of the year 4000, because Calendar months are zero-based. It is passed
        // to the builder after the current time.
        val startDate = Calendar.getInstance()
        startDate.set(4000, 0, 1)
        var time: Long = 0
        when (b.id) {
            R.id.coupon_edit_get_start_time_tv -> {
                time = startTime
            }
            R.id.coupon_edit_get_end_time_tv -> {
                time = endTime
            }
            R.id.coupon_edit_use_start_time_tv -> {
                time = startUseTime
            }
            R.id.coupon_edit_use_end_time_tv -> {
                time = endUseTime
            }
        }
        val selectedDate = Calendar.getInstance()
        selectedDate.time = Date(time)
        // The label and its field are both written from the same date.time, which keeps what is
        // shown equal to what getParameter sends.
        TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            b.text = DateUtils.formatDate(date.time)
            when (b.id) {
                R.id.coupon_edit_get_start_time_tv -> {
                    startTime = date.time
                }
                R.id.coupon_edit_get_end_time_tv -> {
                    endTime = date.time
                }
                R.id.coupon_edit_use_start_time_tv -> {
                    startUseTime = date.time
                }
                R.id.coupon_edit_use_end_time_tv -> {
                    endUseTime = date.time
                }
            }
        })
                .a(booleanArrayOf(true, true, true, false, false, false))
                .b("取消")
                .a("确认")
                .c("请选择")
                .c(false)
                .b(false)
                .f(-0x1000000)
                .b(-0xffff01)
                .c(-0xffff01)
                .a(selectedDate)
                .a(Calendar.getInstance(), startDate)
                .a("年", "月", "日", "时", "分", "秒")
                .e(false)
                .a()
                .d()
    }

    /**
     * Each edit field is asked in turn because any of them may hold the focus when a time label is
     * tapped.
     */
    private fun hideEditViewSoft() {
        KeyboardUtils.hideKeyboard(coupon_edit_name_et)
        KeyboardUtils.hideKeyboard(coupon_edit_money_et)
        KeyboardUtils.hideKeyboard(coupon_edit_need_money_et)
        KeyboardUtils.hideKeyboard(coupon_edit_money_et_discount)
        KeyboardUtils.hideKeyboard(coupon_edit_need_money_et_discount)
        KeyboardUtils.hideKeyboard(coupon_edit_money_et_other)
        KeyboardUtils.hideKeyboard(coupon_edit_need_money_et_other)
        KeyboardUtils.hideKeyboard(coupon_edit_num_et)
        KeyboardUtils.hideKeyboard(coupon_edit_rule_et)
    }
}
