/*
 * Shows one coupon's details from a CouponListItem passed in the launching Intent. The type extra
 * decides how the name lines are laid out, and discountType decides how the amount and threshold
 * read; couponCode is drawn as a QR image. initView reads the extras, and initData fills the views
 * only when the item arrived. The contract's setData(CouponDetailsBean) fills the same views from
 * a fetched bean, and showErrorView shows failures in a toast. The action button opens a web page
 * for the shop, and for goods coupons the request also carries the tag id.
 */
package com.ralbetra.park.business.ui.coupon

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.CouponDetailsBean
import com.ralbetra.park.business.data.bean.CouponListItem
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.StatusBarUtil
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.DateUtils
import com.xys.libzxing.zxing.encoding.EncodingUtils
import kotlinx.android.synthetic.main.business_activity_coupon_details.*

class CouponDetailsActivity : BaseIMActivity<CouponDetailsPresenter>(), CouponDetailsContract.ICouponDetailsView {

    // Selects the shop or goods layout, defaulting to goods when the extra is absent.
    private var type: Int = COUPON_DETAILS_TYPE_GOODS
    // Holds -1 when the launching Intent carries no id.
    private var couponId = -1
    // Stays null when the extra is missing or is not a CouponListItem, and then initData leaves
    // the views at their layout defaults.
    private var data: CouponListItem? = null

    override fun getLayoutId(): Int = R.layout.business_activity_coupon_details

    override fun registerPresenter(): Class<CouponDetailsPresenter> = CouponDetailsPresenter::class.java

    override fun initView() {
        super.initView()
        StatusBarUtil.setColor(this, Color.parseColor("#C0A570"), 0)
        StatusBarUtil.setDarkMode(this)
        common_bar.setTitle("优惠券详情")
        common_bar.setTitleTextColor(Color.WHITE)
        common_bar.setBackIVColor(Color.WHITE)
        common_bar.setCounponBackgroundColor(Color.parseColor("#C0A570"))
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })
        // setData and onCouponDetailsClick both branch on the values read here, so these reads
        // must come before either runs.
        type = intent.getIntExtra(COUPON_DETAILS_TYPE_KEY, COUPON_DETAILS_TYPE_GOODS)
        couponId = intent.getIntExtra(COUPON_DETAILS_ID_KEY, -1)
        // The safe cast gives null rather than throwing when the extra has another type.
        data = intent.getSerializableExtra(COUPON_DETAILS_DATA_KEY) as? CouponListItem
        // Only goods coupons relabel the button; shop coupons keep the layout's text.
        if (type == COUPON_DETAILS_TYPE_GOODS) {
            coupon_details_btn_tv.text = "查看商品"
        }
    }

    override fun initData() {
        super.initData()
        if (data != null) {
            setData(data!!)
        }
    }

    // For shop coupons the tag argument is empty. For any other type it is the string template of
    // tagId, so a null item or a null tagId passes the text "null".
    fun onCouponDetailsClick(v: View) {
        when (type) {
            COUPON_DETAILS_TYPE_SHOP -> {
                SkipToVrWebUtil.toVrWebPage(this,
                        data?.shopUniqueId ?: "", "", "", BaseManager.hasToken(), data?.shopName ?: "")
            }
            else -> SkipToVrWebUtil.toVrWebPage(this,
                    data?.shopUniqueId ?: "", "${data?.tagId}", "", BaseManager.hasToken(), data?.shopName ?: "")

        }
    }

    // Fills every detail view from the list item passed in the Intent.
    private fun setData(data: CouponListItem) {
        when (type) {
            COUPON_DETAILS_TYPE_SHOP -> {
                // Shop coupons put the shop name on the name line with limit 10 and the mall in
                // brackets below it. Goods coupons use limit 20 for the goods name and show the
                // mall on its own line.
                coupon_details_name_tv.text = TextChangeUtils.maxShowText(data.shopName ?: "", 10)
                coupon_details_shop_name_tv.text = "[${data.mallName}]"
            }
            COUPON_DETAILS_TYPE_GOODS -> {
                coupon_details_name_tv.text = TextChangeUtils.maxShowText(data.goodsName ?: "", 20)
                coupon_details_shop_name_tv.text = data.shopName
                coupon_details_mall_name_tv.visibility = View.VISIBLE
                coupon_details_mall_name_tv.text = "[${data.mallName}]"
            }
        }
        // Only the values 1, 2 and 3 are handled; any other value leaves the amount and threshold
        // views unchanged.
        when (data.discountType) {
        // 减免优惠券
            1 -> {
                // A missing amount is formatted as 0.0, so the view reads ￥ followed by the
                // formatted zero rather than being blank.
                coupon_details_money_tv.text = TextChangeUtils.couponSub("￥${TextChangeUtils.changeNumber(data.usedAmount ?: 0.0)}")
                coupon_details_need_tv.text = "满${TextChangeUtils.changeNumber(data.thresholdAmount ?: 0.0)}元"
            }
            // 折扣优惠券
            2 -> {
                coupon_details_money_tv.text = TextChangeUtils.couponDiscount("${TextChangeUtils.changeNumber(data.discount ?: 0.0)}折")
                coupon_details_need_tv.text = "满${TextChangeUtils.changeNumber(data.thresholdAmount ?: 0.0)}元"
            }
            // 自定义优惠券
            3 -> {
                coupon_details_money_tv.text = TextChangeUtils.couponDefault(data.customDiscount ?: "")
                // Custom coupons show the threshold text exactly as supplied, with no 满…元
                // wrapping.
                coupon_details_need_tv.text = data.customThreshold
            }
        }
        // A missing start or end time is formatted from 0 milliseconds instead of being left
        // empty.
        coupon_details_time_tv.text = "有效期：${DateUtils.formatDate(data.validStartTimeMill
                ?: 0)}-${DateUtils.formatDate(data.validEndTimeMill ?: 0)}"
        coupon_details_msg_tv.text = data.useDetail
        // 生成二维码
        val codeStr = data.couponCode
        val qrCodeIv: ImageView = coupon_details_qr_code_iv
        // Encodes couponCode into a 300 by 300 bitmap with no logo overlay.
        qrCodeIv.setImageBitmap(EncodingUtils.createQRCode(codeStr, 300, 300, null))
    }

    // Shows the message in a toast, whatever text the caller passes.
    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, this)
    }

    // Repeats the private overload step for step, reading the bean's fields instead of the list
    // item's. Any change to one display path has to be copied into the other.
    override fun setData(data: CouponDetailsBean) {
        when (type) {
            COUPON_DETAILS_TYPE_SHOP -> {
                coupon_details_name_tv.text = TextChangeUtils.maxShowText(data.shopName ?: "", 10)
                coupon_details_shop_name_tv.text = "[${data.mallName}]"
            }
            COUPON_DETAILS_TYPE_GOODS -> {
                coupon_details_name_tv.text = TextChangeUtils.maxShowText(data.goodsName ?: "", 20)
                coupon_details_shop_name_tv.text = data.shopName
                coupon_details_mall_name_tv.visibility = View.VISIBLE
                coupon_details_mall_name_tv.text = "[${data.mallName}]"
            }
        }
        when (data.discountType) {
        // 减免优惠券
            1 -> {
                coupon_details_money_tv.text = TextChangeUtils.couponSub("￥${TextChangeUtils.changeNumber(data.usedAmount ?: 0.0)}")
                coupon_details_need_tv.text = "满${TextChangeUtils.changeNumber(data.thresholdAmount ?: 0.0)}元"
            }
            // 折扣优惠券
            2 -> {
                coupon_details_money_tv.text = TextChangeUtils.couponDiscount("${TextChangeUtils.changeNumber(data.discount ?: 0.0)}折")
                coupon_details_need_tv.text = "满${TextChangeUtils.changeNumber(data.thresholdAmount ?: 0.0)}元"
            }
            // 自定义优惠券
            3 -> {
                coupon_details_money_tv.text = TextChangeUtils.couponDefault(data.customDiscount ?: "")
                coupon_details_need_tv.text = data.customThreshold
            }
        }
        coupon_details_time_tv.text = "有效期：${DateUtils.formatDate(data.validStartTimeMill
                ?: 0)}-${DateUtils.formatDate(data.validEndTimeMill ?: 0)}"
        coupon_details_msg_tv.text = data.useDetail
        // 生成二维码
        val codeStr = data.couponCode
        val qrCodeIv: ImageView = coupon_details_qr_code_iv
        qrCodeIv.setImageBitmap(EncodingUtils.createQRCode(codeStr, 300, 300, null))
    }

    // These keys and type codes are shared by the launcher and initView; the type values are 1 for
    // shop and 2 for goods.
    companion object {
        const val COUPON_DETAILS_TYPE_KEY = "couponDetailsTypeKey"
        const val COUPON_DETAILS_ID_KEY = "couponDetailsIdKey"
        const val COUPON_DETAILS_DATA_KEY = "couponDetailsDataKey"
        const val COUPON_DETAILS_TYPE_SHOP = 1
        const val COUPON_DETAILS_TYPE_GOODS = 2
        /**
         * Packs type, id and item into the Intent that initView unpacks. The item is read back
         * with getSerializableExtra.
         */
        fun startCouponDetailsActivity(context: Context, type: Int, id: Int, data: CouponListItem) {
            val intent = Intent(context, CouponDetailsActivity::class.java)
            intent.putExtra(COUPON_DETAILS_TYPE_KEY, type)
            intent.putExtra(COUPON_DETAILS_ID_KEY, id)
            intent.putExtra(COUPON_DETAILS_DATA_KEY, data)
            context.startActivity(intent)
        }
    }
}
