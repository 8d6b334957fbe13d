/*
 * Shows a read-only detail screen for one coupon, opened with the coupon id as an Intent extra.
 * The id is read from the Intent while the view is set up and handed to the presenter when data
 * loads. The presenter then calls back with the details bean, whose coupon type and discount type
 * choose which labels and texts the fields show. Load errors are shown as a toast carrying the
 * error message.
 */
package com.ralbetra.park.business.ui.coupon

import android.content.Context
import android.content.Intent
import android.view.View

import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.CouponDetailsBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.DateUtils

import kotlinx.android.synthetic.main.business_activity_coupon_info.*

class CouponInfoActivity : BaseIMActivity<CouponInfoPresenter>() , CouponInfoContract.ICouponInfoView {
    // Holds -1 until it is read from the Intent, and stays -1 when the extra is absent.
    private var couponId:Int = -1
    companion object {
        const val COUPON_INFO_ID_KEY = "couponInfoId"
        /**
         * Puts the id under COUPON_INFO_ID_KEY, the same key initView reads it back from.
         */
        fun startCouponInfoActivity(context: Context, couponId : Int) {
            val intent = Intent(context, CouponInfoActivity::class.java)
            intent.putExtra(COUPON_INFO_ID_KEY, couponId)
            context.startActivity(intent)
        }
    }

    override fun registerPresenter(): Class<CouponInfoPresenter> {
        return CouponInfoPresenter::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.business_activity_coupon_info
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        common_bar.setTitle("优惠券详情")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener{
            override fun onBackClick(v: View) {
                finish()
            }

        })
        couponId = intent.getIntExtra(COUPON_INFO_ID_KEY,-1)

    }

    override fun initData() {
        super.initData()
        // Uses the id that initView read from the Intent.
        presenter.getDetails(couponId)
    }

    override fun showErrorView(msg:String?) {
        ToastUtil.showSuccessToast(msg,this)
    }


    override fun setData(data: CouponDetailsBean) {
        coupon_edit_name_et.text = data.couponName
        // Type 1 shows the shop name, and type 2 relabels the field to show the goods name; any
        // other value leaves these views as the layout set them.
        when (data.couponType) {
            1 -> {
                coupon_edit_type_rg.text = "店铺券"
                coupon_edit_shop_name_tv.text = data.shopName
            }

            2 -> {
                coupon_edit_type_rg.text = "商品券"
                coupon_edit_label4.text = "商品名称"
                coupon_edit_shop_name_tv.text = data.goodsName
            }
        }


        // Types 1 and 2 show a formatted amount and threshold, with null amounts shown as zero,
        // while type 3 relabels both rows and shows the custom texts as given.
        when(data.discountType){
            1 ->{
                coupon_edit_discount_type_rg.text = "满减券"
                coupon_edit_money_et.text = "${TextChangeUtils.changeNumber(data.usedAmount?:0.00)}元"
                coupon_edit_need_money_et.text = "满${TextChangeUtils.changeNumber(data.thresholdAmount?:0.00)}元可用"
            }
            2 ->{
                coupon_edit_discount_type_rg.text = "满折券"
                coupon_edit_money_et.text = "${TextChangeUtils.changeNumber(data.discount?:0.00)}折"
                coupon_edit_need_money_et.text = "满${TextChangeUtils.changeNumber(data.thresholdAmount?:0.00)}元可用"
            }
            3 ->{
                coupon_edit_label5.text = "优惠信息"
                coupon_edit_label6.text = "门槛信息"
                coupon_edit_discount_type_rg.text = "自定义"
                coupon_edit_money_et.text = data.customDiscount
                coupon_edit_need_money_et.text = data.customThreshold
            }
        }
        coupon_edit_num_et.text = "${data.quantity}张，已领${data.takeCount}张"

        // Null timestamps become 0L before formatting, so they show as whatever DateUtils makes of
        // the epoch.
        coupon_edit_get_start_time_tv.text = DateUtils.formatDate(data.startTimeMill?:0L)
        coupon_edit_get_end_time_tv.text = DateUtils.formatDate(data.endTimeMill?:0L)
        coupon_edit_use_start_time_tv.text = DateUtils.formatDate(data.validStartTimeMill?:0L)
        coupon_edit_use_end_time_tv.text = DateUtils.formatDate(data.validEndTimeMill?:0L)
        coupon_edit_rule_num_tv.text = data.useDetail
    }

}
