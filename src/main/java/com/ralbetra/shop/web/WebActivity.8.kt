package com.ralbetra.shop.web

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.utils.DateUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.vr.CouponListForCBean
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.activity_web.*

/**
 *
 * 封装的 WebView 页面
 *
 */
@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {

    companion object {
        const val REQUEST_CODE_10001 = 10001
        const val REQUEST_CODE_10002 = 10002
        const val REQUEST_CODE_10003 = 10003
        const val REQUEST_CODE_10004 = 10004
        const val KEY_URL = "URL"
        const val KEY_NEED_TITLE_BAR = "need_titleBar"
        const val KEY_REAL_TIME_ID = "realTimeId"
    }

    // This stays null until the coupon list is first shown.
    private var couponSheet: BottomSheetBehavior<LinearLayout>? = null


    /**
     * 显示优惠券列表
     */
    private fun showCouponList(bean: CouponListForCBean) {
        coupon_list_fl.visibility = View.VISIBLE
        // Each call creates the behavior again and sets a callback, which replaces any callback
        // set by an earlier call.
        couponSheet = BottomSheetBehavior.from<LinearLayout>(couponLL)
        couponSheet?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(p0: View, p1: Int) {
                MyLogger.logDebugWithTag("mBottomSheetBehavior","p1:$p1")
                // 5 is BottomSheetBehavior.STATE_HIDDEN. Once the sheet is swiped away, the whole
                // overlay is hidden so it stops covering the page.
                if (p1==5){
                    coupon_list_fl.visibility = View.GONE
                }
            }

            override fun onSlide(p0: View, p1: Float) {

            }
        })
        // Rows from an earlier call are cleared first so reopening the list does not show
        // duplicates.
        if (coupon_list_shop_ll.childCount>0){
            coupon_list_shop_ll.removeAllViews()
        }
        if (coupon_list_goods_ll.childCount>0){
            coupon_list_goods_ll.removeAllViews()
        }
        // A null list and an empty list are treated alike. The header and container are both
        // hidden, and the header then adds no height below.
        if(bean.shopCouponList ==null || bean.shopCouponList?.isEmpty()==true){
            coupon_list_shop_title_ll.visibility = View.GONE
            coupon_list_shop_ll.visibility = View.GONE
        }else{
            coupon_list_shop_title_ll.visibility = View.VISIBLE
            coupon_list_shop_ll.visibility = View.VISIBLE
            bean.shopCouponList?.forEach {
                // With a null parent, the item root's layout_* attributes are not applied, and
                // addView gives the row the container's default params.
                val itemView = LayoutInflater.from(this@WebActivity).inflate(R.layout.item_coupon_list, null)
                // For any couponType other than 1 or 2, the name and shop text keep whatever the
                // layout holds.
                when (it.couponType) {
                    1 -> {
                        //店铺专享券
                        itemView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【店铺专享券】${it.shopName}"
                        itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = "[${it.mallName}]"
                    }
                    2 -> {
                        //商品券
                        itemView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【商品专享券】${it.goodsName}"
                        itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = it.shopName
                    }
                }

                //优惠券时间 使用期限
                itemView.findViewById<TextView>(R.id.coupon_list_item_time_tv).text =
                        "${DateUtils.formatTime(it.validStartTimeMill ?: 0L)}" + "-" +
                                "${DateUtils.formatTime(it.validEndTimeMill ?: 0L)}"
                // Type 1 shows an amount off and type 2 a discount in 折, both with a 满…元
                // threshold. Type 3 shows the server's own text. Missing numbers show as 0, and
                // missing text shows as an empty string.
                when (it.discountType) {
                    1 -> {
                        //减法
                        itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponSub("${TextChangeUtils.changeNumber(it.usedAmount?:0.0)}")
                        itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(it.thresholdAmount?:0.0)}元"
                    }
                    2 -> {
                        //折扣
                        itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDiscount("${TextChangeUtils.changeNumber(it.discount?:0.0)}折")
                        itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(it.thresholdAmount?:0.0)}元"
                    }
                    3 -> {
                        //自定义优惠文案
                        itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDefaultTxt(it.customDiscount?:"")
                        itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = TextChangeUtils.couponDefaultTxt(it.customThreshold?:"")
                    }
                }


                //领取 券状态
                when(it.taken){
                    // Only true counts as taken. A null or false value shows the claim button.
                    true->{
                        itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.coupon_have_iv).visibility = View.VISIBLE
                    }
                    else->{
                        itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.coupon_have_iv).visibility = View.GONE
                    }
                }

                // Here `it` is the coupon of this row, so each button claims its own coupon. A
                // null couponId is sent as -1.
                itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).setOnClickListener { _ ->
                    setTitleTextView(itemView.findViewById(R.id.coupon_list_item_btn_tv))
                    setCloseImageView(itemView.findViewById(R.id.coupon_have_iv))
                    presenter.sendCode(3001, it.couponId?:-1)
                    BuryPointUtils.trackClick(this, "店铺页/优惠券列表/领取优惠券",
                        "9149", it.couponId.toString(),getShareLink(),"优惠券列表领券")
                }
                coupon_list_shop_ll.addView(itemView)
            }
        }

        if(bean.goodsCouponList ==null || bean.goodsCouponList?.isEmpty()==true){
            coupon_list_goods_title_ll.visibility = View.GONE
            coupon_list_goods_ll.visibility = View.GONE
        }else{
            coupon_list_goods_title_ll.visibility = View.VISIBLE
            coupon_list_goods_ll.visibility = View.VISIBLE
            bean.goodsCouponList?.forEach {
                val itemView = LayoutInflater.from(this@WebActivity).inflate(R.layout.item_coupon_list, null)
                when (it.couponType) {
                    1 -> {
                        //店铺专享券
                        itemView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【店铺专享券】${it.shopName}"
                        itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = "[${it.mallName}]"
                    }
                    2 -> {
                        //商品券
                        itemView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【商品专享券】${it.goodsName}"
                        itemView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = it.shopName
                    }
                }

                //优惠券时间 使用期限
                itemView.findViewById<TextView>(R.id.coupon_list_item_time_tv).text =
                        "${DateUtils.formatTime(it.validStartTimeMill ?: 0L)}" + "-" +
                                "${DateUtils.formatTime(it.validEndTimeMill ?: 0L)}"
                when (it.discountType) {
                    1 -> {
                        //减法
                        itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponSub("${TextChangeUtils.changeNumber(it.usedAmount?:0.0)}")
                        itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(it.thresholdAmount?:0.0)}元"
                    }
                    2 -> {
                        //折扣
                        itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDiscount("${TextChangeUtils.changeNumber(it.discount?:0.0)}折")
                        itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(it.thresholdAmount?:0.0)}元"
                    }
                    3 -> {
                        //自定义优惠文案
                        itemView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDefaultTxt(it.customDiscount?:"")
                        itemView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = TextChangeUtils.couponDefaultTxt(it.customThreshold?:"")
                    }
                }

                //领取 券状态
                when(it.taken){
                    true->{
                        itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.coupon_have_iv).visibility = View.VISIBLE
                    }
                    else->{
                        itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.coupon_have_iv).visibility = View.GONE
                    }
                }

                itemView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).setOnClickListener { _ ->
                    setTitleTextView(itemView.findViewById(R.id.coupon_list_item_btn_tv))
                    setCloseImageView(itemView.findViewById(R.id.coupon_have_iv))
                    presenter.sendCode(3001, it.couponId?:-1)
                }
                coupon_list_goods_ll.addView(itemView)
            }
        }

        // These header heights depend on the visibility set while the lists were built, so this
        // sizing must run after both lists are filled.
        val titleH: Int = if (coupon_list_shop_title_ll.visibility == View.VISIBLE) 45 else 0
        val titleH1: Int = if (coupon_list_goods_title_ll.visibility == View.VISIBLE) 25 else 0
        val screenHeight = ScreenUtil.getScreenHeight(this)
        // Height estimate in dp: 87 for the fixed part, 45 for the shop header and 25 for the
        // goods header when each is visible, and 110 per coupon row. For example, 2 shop coupons
        // and no goods coupons give 45 + 87 + 0 + 2 * 110 = 352 dp. This is then converted to px
        // to compare with the screen height.
        val totalH = titleH + 87f + titleH1 + (bean.shopCouponList?.size ?: 0) * 110 + (bean.goodsCouponList?.size ?: 0) * 110
        val w = ScreenUtil.dp2px(this,totalH)
        //内容高度不超过屏高的一半,显示半屏
        if (w<=screenHeight/2){
            coupon_list_sbh.visibility = View.GONE
            val params = coupon_list_v.layoutParams
            // The spacer is set to half the screen, so a short list still opens as a half-screen
            // sheet.
            params.height = screenHeight/2
            coupon_list_v.layoutParams = params
            couponSheet?.peekHeight = 0
            couponSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }else if (w>screenHeight*0.75){//内容高度大于屏高的0.75,折叠显示,可上拉展开
            coupon_list_sbh.visibility = View.VISIBLE
            val params = coupon_list_v.layoutParams
            params.height = 0
            coupon_list_v.layoutParams = params
            // Peek height is three quarters of the screen, plus the drag handle's measured height,
            // plus 45dp, so a tall list opens partly and is dragged up to see the rest.
            couponSheet?.peekHeight = (screenHeight*0.75).toInt()+coupon_list_sbh.measuredHeight+ScreenUtil.dp2px(this,45f)
            couponSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else{//介于两者之间, 显示内容的高度
            coupon_list_sbh.visibility = View.GONE
            val params = coupon_list_v.layoutParams
            // The spacer takes the screen height left over, so the sheet shows exactly the
            // estimated content height.
            params.height = screenHeight-w
            coupon_list_v.layoutParams = params
            couponSheet?.peekHeight = 0
            couponSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }

    }

}
