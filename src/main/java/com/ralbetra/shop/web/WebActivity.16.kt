package com.ralbetra.shop.web

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.Label
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.poster.PosterActivity
import com.ralbetra.park.business.utils.SharePoint
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.publicview.utils.DateUtils
import com.ralbetra.park.tools.WXUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.data.bean.vr.CouponListForCItem
import com.ralbetra.shop.data.bean.vr.VrGoodsDetailsBean
import com.ralbetra.shop.data.bean.vr.VrShopDetailBean
import com.ralbetra.shop.ui.adapter.AllGoodsAdapter

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {

    companion object {
        const val EXTRA_URL = "URL"
        const val EXTRA_NEED_TITLE_BAR = "need_titleBar"
        /**
         * These evaluate to 10001, 10002, 10003 and 10005; there is no code ending in 4.
         */
        const val REQUEST_CODE_1 = 1 * 10000 + 1
        const val REQUEST_CODE_2 = 1 * 10000 + 2
        const val REQUEST_CODE_3 = 1 * 10000 + 3
        const val REQUEST_CODE_5 = 1 * 10000 + 5
        /**Type**/
        const val EXTRA_TYPE = "type"
        /**realTimeId**/
        const val EXTRA_REAL_TIME_ID = "realTimeId"
        /**顾客身份**/
        const val EXTRA_CUSTOMER_IDENTITY = "customerIdentity"
        /**房间号**/
        const val EXTRA_ROOM_ID = "roomId"
    }

    private var isDetailLoaded = false
    private var shopId:String?=null

    /**
     * 展示优惠券列表
     */
    private fun addCouponViews(couponList: List<CouponListForCItem>, couponLl: LinearLayout, source: Int) {
        // Each coupon gets its own inflated row, appended to couponLl in list order. Existing
        // children are not removed.
        for (coupon in couponList) {
            val couponView = LayoutInflater.from(this).inflate(R.layout.item_coupon_list, null)
            val couponLi = couponView.findViewById<RelativeLayout>(R.id.coupon_list_item_top_rl)
            couponLi.setBackgroundResource(R.drawable.shape_coupon_goods_bg)
            // Only coupon types 1 and 2 set the name lines; any other type keeps the layout's
            // default text.
            when (coupon.couponType) {
                1 -> {
                    couponView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【店铺专享券】${coupon.shopName}"
                    couponView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = "[${coupon.mallName}]"
                }
                2 -> {
                    couponView.findViewById<TextView>(R.id.coupon_list_item_name_tv).text = "【商品专享券】${coupon.goodsName}"
                    couponView.findViewById<TextView>(R.id.coupon_list_item_shop_name_tv).text = coupon.shopName
                }
            }
            couponView.findViewById<TextView>(R.id.coupon_list_item_time_tv).text =
                    DateUtils.getStringDateShort(coupon.validStartTimeMill
                            ?: 0) + "-" + DateUtils.getStringDateShort(coupon.validEndTimeMill ?: 0)
            // Discount type 1 shows an amount, 2 a discount with a 折 suffix, and 3 custom text.
            // Other types leave the amount and threshold views unset.
            when (coupon.discountType) {
                1 -> {
                    couponView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponSub(TextChangeUtils.changeNumber(coupon.usedAmount
                            ?: 0.0).toString())
                    couponView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(coupon.thresholdAmount
                            ?: 0.0)}元"
                }
                2 -> {
                    couponView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDiscount("${TextChangeUtils.changeNumber(coupon.discount
                            ?: 0.0)}折")
                    couponView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = "满${TextChangeUtils.changeNumber(coupon.thresholdAmount
                            ?: 0.0)}元"
                }
                3 -> {
                    couponView.findViewById<TextView>(R.id.coupon_list_item_money_tv).text = TextChangeUtils.couponDefaultTxt(coupon.customDiscount
                            ?: "")
                    couponView.findViewById<TextView>(R.id.coupon_list_item_need_tv).text = TextChangeUtils.couponDefaultTxt(coupon.customThreshold
                            ?: "")
                }
            }

            // Only an explicit true counts as taken; null is treated as not taken.
            if (coupon.taken == true) {
                couponView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).visibility = View.GONE
                couponView.findViewById<ImageView>(R.id.coupon_have_iv).visibility = View.VISIBLE
            } else {
                couponView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).visibility = View.VISIBLE
                couponView.findViewById<ImageView>(R.id.coupon_have_iv).visibility = View.GONE
            }
            couponView.findViewById<TextView>(R.id.coupon_list_item_btn_tv).setOnClickListener {
                // The row switches to its taken state as soon as the button is clicked, before the
                // request below has any result.
                setTitleTextView(this,couponView.findViewById<TextView>(R.id.coupon_list_item_btn_tv))
                setCloseImageView(this,couponView.findViewById<ImageView>(R.id.coupon_have_iv))
                // A missing coupon id is sent as -1.
                presenter.sendCode(3001,coupon.couponId?:-1)
                // Source 0 tracks the shop detail page and 1 the goods detail page; other values
                // send no tracking event.
                when(source){
                    0->{
                        BuryPointUtils.trackClick(this@WebActivity,
                                "店铺页/商品详情页弹窗/领取优惠券",
                                "9149",
                                coupon.couponId.toString(),
                                getShareLink(this),
                                "店铺详情页领券")
                    }
                    1-> {
                        BuryPointUtils.trackClick(this@WebActivity,
                                "店铺页/商品详情页弹窗/领取优惠券",
                                "9149",
                                coupon.couponId.toString(),
                                getShareLink(this),
                                "商品详情页领券")
                    }
                }

            }
            couponLl.addView(couponView)
        }
    }

    /**
     * 初始化标签
     */
    private fun bindLabels(labelList: List<Label>?, tv1: TextView, tv2: TextView, tv3: TextView) {
        // A null or empty list leaves all three views as they were.
        if (!labelList.isNullOrEmpty()) {
            // Only sizes 1 to 3 are handled. A list of four or more labels matches no branch, so
            // the views keep their previous state.
            when (labelList.size) {
                1 -> {
                    tv1.visibility = View.VISIBLE
                    tv2.visibility = View.GONE
                    tv3.visibility = View.GONE
                    tv1.text = TextHandleUtils.abbreviate5(labelList[0].labelName)
                    setLabelStyle(labelList[0].labelColor, tv1)
                }
                2 -> {
                    tv1.visibility = View.VISIBLE
                    tv2.visibility = View.VISIBLE
                    tv3.visibility = View.GONE
                    tv1.text = TextHandleUtils.abbreviate5(labelList[0].labelName)
                    tv2.text = TextHandleUtils.abbreviate5(labelList[1].labelName)
                    setLabelStyle(labelList[0].labelColor, tv1)
                    setLabelStyle(labelList[1].labelColor, tv2)
                }
                3 -> {
                    tv1.visibility = View.VISIBLE
                    tv2.visibility = View.VISIBLE
                    tv3.visibility = View.VISIBLE
                    tv1.text = TextHandleUtils.abbreviate5(labelList[0].labelName)
                    tv2.text = TextHandleUtils.abbreviate5(labelList[1].labelName)
                    tv3.text = TextHandleUtils.abbreviate5(labelList[2].labelName)
                    setLabelStyle(labelList[0].labelColor, tv1)
                    setLabelStyle(labelList[1].labelColor, tv2)
                    setLabelStyle(labelList[2].labelColor, tv3)
                }
            }
        }
    }

    private fun setLabelStyle(label:Int,tv:TextView){
        // Only 2 and 3 get their own style; every other value, including 1, uses the third style.
        if (label==2){
            tv.setTextColor(resources.getColor(R.color.color_879BB2))
            tv.setBackgroundResource(R.drawable.shape_label2_bg)
        }else if (label==3){
            tv.setTextColor(resources.getColor(R.color.color_C0A570))
            tv.setBackgroundResource(R.drawable.shape_label1_bg)
        }else {
            tv.setTextColor(resources.getColor(R.color.color_FF5F47))
            tv.setBackgroundResource(R.drawable.business_shape_label3_bg)
        }
    }

    /**
     * 生成门店海报
     * @param shopId 门店id
     * @param shopName 门店名称
     */
    fun showSharePoster(shopId: String, shopName: String) {
        // The id is stored before the empty check, so an empty id still overwrites the field; no
        // poster is requested for it.
        this.shopId = shopId
        if (TextUtils.isEmpty(shopId)) {
            return
        }
        // Work is posted to the UI thread because it shows a dialog. If the caller is already on
        // the UI thread, it runs immediately.
        runOnUiThread(object : Runnable {
            override fun run() {
                BuryPointUtils.trackClick(this@WebActivity, "分享页/导购分享", "9144", shopId, "导购店铺分享", shopName, "")
                requestPoster(1, shopId, object : OnRequestPosterListener {
                    override fun onPosterDataLoaded(info: ShopInfoBean?, goodsInfo: GoodsInfoBean?) {
                        getNewShareDialog(this@WebActivity)?.setShareListener(object : PosterShareDialog.OnShareListener {
                            override fun onShareWeiXin() {
                                val smallPicUrl: String
                                val wxShareUrl = SkipToVrWebUtil.getVrUrl(shopId, "", "")
                                val wxShareId: String
                                // A uid of -1 adds no share parameters. Otherwise sid and tid both
                                // carry the uid; uid 42 gives "&sid=42&tid=42".
                                if (BaseManager.userUId == -1) {
                                    wxShareId = ""
                                } else {
                                    wxShareId = "&sid=${BaseManager.userUId}&tid=${BaseManager.userUId}"
                                }
                                val wxTitle = "[${info?.modelInfo?.shopName}]开启360°手机逛店之旅～"
                                // For shop id "abc" with uid 42, this builds
                                // "/pages/vr_view/main?shopUniqueId=abc&sid=42&tid=42".
                                val smallPic = "/pages/vr_view/main?shopUniqueId=" + shopId + wxShareId
                                // The first orientation image is the share thumbnail. With no
                                // images, an empty URL is passed.
                                if (info?.orientationList?.isNotEmpty() == true) {
                                    smallPicUrl = info.orientationList!![0].imgUrl
                                } else {
                                    smallPicUrl = ""
                                }
                                WXUtils(this@WebActivity).shareMiniProgramByUrl(this@WebActivity, wxShareUrl, wxTitle, "3D实景展示，手机逛遍家居卖场！", smallPicUrl, smallPic)
                                SharePoint.shareP(info?.modelInfo?.shopUniqueId, null, true)
                            }

                            override fun onShareIM() {
                                // Without a token, index 7 is remembered and the cancel dialog is
                                // shown instead of message 7.
                                if (BaseManager.hasToken()) {
                                    showMessage(7)
                                } else {
                                    setSelectedIndex(7)
                                    showCancelDialog(this@WebActivity)
                                }
                            }

                            override fun onShareMake() {
                                PosterActivity.startActivityForShop(this@WebActivity, shopId)
                            }
                        })
                        getNewShareDialog(this@WebActivity)?.show()
                    }

                    // On failure no dialog is shown and nothing is reported.
                    override fun onPosterDataFailed() {}
                })
            }
        })
    }

    /**
     * 请求分享店铺数据
     */
    fun requestShopData(shopId: String, notifyCode: Int) {
        // The shop id is sent as JSON {"shopUniqueId": shopId}. notifyCode is passed with it so
        // the caller can tell which request a result belongs to.
        val params = ParamsBuilder.create().addString("shopUniqueId", shopId).toJsonObject()
        presenter.notifyJson(notifyCode, params, true)
    }

    /**
     * 追加商品数据
     */
    private fun appendGoods(goodsList: List<ShopGoodsDetailBean>) {
        // Items are added to the adapter's own list in place, so the adapter sees the change
        // without a new list being set.
        val adapterData = allGoodsAdapter?.data
        adapterData?.let {
            // Once isDetailLoaded is true, each call replaces the existing goods instead of
            // appending to them; while it is false, calls accumulate.
            if (isDetailLoaded && it.isNotEmpty()) {
                it.clear()
            }
            // Start is read after the optional clear and before addAll, so it is the index of the
            // first new item. For example, 4 existing items plus 3 new ones gives start 4 and a
            // final size of 7; after a clear, start is 0.
            val start = it.size
            adapterData.addAll(goodsList)
            allGoodsAdapter?.notifyItemRangeChanged(start, adapterData.size)
        }
    }

    private var allGoodsAdapter: AllGoodsAdapter? = null
    private var countDownTimer:CountDownTimer?=null
    /**
     * 开始倒计时
     */
    private fun startCountDown(){
        // A 20000 ms timer with 1000 ms ticks shows the load error after 20 seconds unless
        // cancelCountDown runs first. Ticks do nothing.
        countDownTimer = object :CountDownTimer(20000,1000){
            override fun onFinish() {showLoadError() }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        countDownTimer?.start()
    }

    /**
     * 取消倒计时
     */
    private fun cancelCountDown(){
        countDownTimer?.cancel()
        // Clearing the reference makes later cancel calls no-ops.
        countDownTimer = null
    }

    private val pageTag:String = ""
    private var currentUrl = ""
    private var currentUrl2 = ""

    private var shopDetailBean : VrShopDetailBean?=null
    private var vrGoodsDetailsBean: VrGoodsDetailsBean?=null
    interface OnRequestPosterListener {
        fun onPosterDataLoaded(shopInfo: ShopInfoBean?,goodsInfo: GoodsInfoBean?)
        fun onPosterDataFailed()
    }
}
