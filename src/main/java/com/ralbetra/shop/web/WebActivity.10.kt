package com.ralbetra.shop.web

import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.VPNotifyFragmentAdapter
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.vr.VrGoodsDetailsBean
import com.ralbetra.shop.ui.fragment.vr.VRGoodsImageFragment
import com.ralbetra.shop.ui.fragment.vr.VRGoodsVideoFragment
import com.ralbetra.shop.util.CommonUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {
    private var jsInterface: WebJSInterface? = null
    private var vrJsInterface: WebVRJSInterface? = null

    private var guideFlag = false
    private var goodsVideoList: List<String>? = null
    private lateinit var goodsImageList: ArrayList<String>
    private var shopName: String? = null
    private var goodsName: String? = null
    private var goodsDesc: String? = null
    private var goodsNotifyAdapter: VPNotifyFragmentAdapter? = null
    private var categoryView: View? = null
    private var goodsName2: String? = null
    private var goodsCategory: String? = null
    private var collected2 = false
    private var isHeadGoodsOffset = false
    private var pageUrl : String? = null
    private val pageTag : String = "";
    private var extraText : String? = null
    private var currentUrl2: String? = null

    // 用商品详情填充商品头部视图
    private fun renderGoodsDetails(bean: VrGoodsDetailsBean) {
        // Fills the goods header, price, buy bar and media tabs from one bean. Fields of a null
        // goodsInfo or shopInfo leave their views as they were, apart from the mode and tab setup
        // below.
        categoryView!!.findViewById<TextView>(R.id.vrGoodsCallDiscountTV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A user without a token gets the cancel dialog and index 0 instead of
                // dispatchResult(0).
                if (!BaseManager.hasToken()){
                    // 未登录
                    setSelectedIndex(0)
                    showCancelDialog()
                    return
                }
                dispatchResult(0)
            }
        })
        // 刷新优惠劵
        if (categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsCouponListLL).childCount > 0){
            categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsCouponListLL).removeAllViews();
        }
        // Both the image list and the pager pages are emptied first so a second render does not
        // append to the previous goods. goodsImageList is lateinit, and categoryView must be set
        // before this runs, or these calls throw.
        goodsImageList.clear()
        goodsNotifyAdapter?.clear()
        val goodsInfo = bean.goodsInfo
        var canDeposit = false
        if (goodsInfo != null) {
            // 绑定优惠券
            goodsInfo.apply {
                val couponList = this.couponList
                if (couponList == null){
                    categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsCouponLL).visibility = View.GONE
                }else{
                    if(couponList.isNotEmpty()){
                        categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsCouponLL).visibility = View.VISIBLE
                        val couponLinearLayout = categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsCouponListLL)
                        addCouponViews(couponList,couponLinearLayout,1)
                    }else{
                        categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsCouponLL).visibility = View.GONE
                    }
                }
            }
            if (isHeadGoodsOffset) {
                val goodsFragment = VRGoodsImageFragment.newInstanceWithShopAnim(
                    CommonUtils.getCenterCropUrl(
                        goodsInfo.previewImgUrl ?: "",
                        350,
                        350
                    ), false, true
                )
                goodsFragment.setListener(object : VRGoodsImageFragment.OnVRImageListener {
                    override fun onImageClick() {
                        // Tapping the head image collapses the goods bottom sheet fully.
                        getGoodsBottomSheet()?.run {
                            this.state = BottomSheetBehavior.STATE_HIDDEN
                        }
                    }
                })
                goodsNotifyAdapter?.addFragment(goodsFragment, "vrGoods")
            }
            // 设置视频
            goodsVideoList = goodsInfo.goodsVideoList
            goodsVideoList?.forEach {
                val goodsVideoFragment = VRGoodsVideoFragment.newInstance(it, false)
                goodsNotifyAdapter?.addFragment(goodsVideoFragment, it)
            }
            // Gallery images use a 710x710 limit resize, while the preview fallback and head page
            // use a 350x350 center crop.
            if (goodsInfo.goodsImgList.isNotEmpty()) {
                goodsInfo.goodsImgList.forEach {
                    goodsImageList.add(
                        CommonUtils.getLimitResizeUrl(
                            it,
                            710,
                            710
                        )
                    )
                }
            } else {
                // The preview image is used only when there are no gallery images and no videos,
                // whether the video list is null or empty. This keeps the pager from ending up
                // with no pages.
                if (goodsVideoList == null) {
                    goodsImageList.add(
                        CommonUtils.getCenterCropUrl(
                            goodsInfo.previewImgUrl
                                ?: "", 350, 350
                        )
                    )
                } else if (goodsVideoList!!.isEmpty()) {
                    goodsImageList.add(
                        CommonUtils.getCenterCropUrl(
                            goodsInfo.previewImgUrl
                                ?: "", 350, 350
                        )
                    )
                }
            }
            goodsImageList.forEach {
                val goodsFragment = VRGoodsImageFragment.newInstance(it)
                goodsNotifyAdapter?.addFragment(goodsFragment, it)
            }
            if (isHeadGoodsOffset) {
                // The count adds one for the head page built above. For example, 2 videos, 3
                // images and a head page give "1/6", and without the head page "1/5".
                categoryView!!.findViewById<TextView>(R.id.vrGoodsIndexTV).text = "1/" + ((goodsVideoList?.size
                        ?: 0) + goodsImageList.size + 1)
            } else {
                categoryView!!.findViewById<TextView>(R.id.vrGoodsIndexTV).text =
                    "1/" + ((goodsVideoList?.size ?: 0) + goodsImageList.size)
            }
            goodsNotifyAdapter?.notifyDataSetChanged()
            // The pager returns to the first page without animation after the pages are rebuilt.
            categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).setCurrentItem(
                0,
                false
            )
            //商品信息
            categoryView!!.findViewById<TextView>(R.id.vrGoodsNameTV).apply {
                text = goodsInfo.goodsName
            }

            if (goodsInfo.labelList != null){
                if(goodsInfo.labelList!!.isNotEmpty()){
                    categoryView!!.findViewById<LinearLayout>(R.id.layout_icon_goods).visibility = View.VISIBLE
                    val tv_label1 = categoryView!!.findViewById<TextView>(R.id.tv_label1_goods)
                    val tv_label2 = categoryView!!.findViewById<TextView>(R.id.tv_label2_goods)
                    val tv_label3 = categoryView!!.findViewById<TextView>(R.id.tv_label3_goods)
                    bindLabels(goodsInfo.labelList!!,tv_label1,tv_label2,tv_label3)
                }else{
                    categoryView!!.findViewById<LinearLayout>(R.id.layout_icon_goods).visibility = View.GONE
                }
            }else{
                categoryView!!.findViewById<LinearLayout>(R.id.layout_icon_goods).visibility = View.GONE
            }
            // Types 0 and 1 show the offline store price with a discount hint. Types 2 and 3 show
            // the special price with the store price struck through. Any other type leaves the
            // price views as they were.
            when (goodsInfo.orderType) {
                0, 1 -> {
                    var pStr = ""
                    // 0、1 显示线下门店价
                    if (goodsInfo.goodsPrice != null) {
                        // toInt() truncates, so a price of 99.9 shows as "99".
                        pStr = (goodsInfo.goodsPrice!!.toInt()).toString()
                        categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsPriceLL).visibility = View.VISIBLE
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type).text = "线下门店价"
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type).background = null
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type).setTextColor(Color.parseColor("#333333"))
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV)
                            .setTextColor(Color.parseColor("#C0A570"))
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type)
                            .setTextColor(Color.parseColor("#C0A570"))
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV).text = pStr
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).visibility = View.GONE
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTVKey)
                            .setTextColor(Color.parseColor("#C0A570"))
                        val parames = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        parames.setMargins(10, 0, 0, 0)
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).layoutParams = parames
                    } else {
                        categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsPriceLL).visibility = View.GONE
                    }
                    // A discount rate of zero is treated like a missing one and hides the hint.
                    if (goodsInfo.discountRate != null && goodsInfo.discountRate != 0.0) {
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsDiscountTV).visibility = View.VISIBLE
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsDiscountTV).text =
                            TextChangeUtils.changeNumber(goodsInfo.discountRate
                                ?: 0.0) + "折起"
                    } else {
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsDiscountTV).visibility = View.GONE
                    }
                }
                2, 3 -> {
                    // 2、3 显示特惠价
                    if (goodsInfo.fixedAmount != null) {
                        categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsPriceLL).visibility = View.VISIBLE
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type).text = "特惠价"
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type)
                            .setBackgroundResource(R.drawable.shape_round2_ff5f47)
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTVKey)
                            .setTextColor(Color.parseColor("#FF5F47"))
                        categoryView!!.findViewById<TextView>(R.id.tv_price_type)
                            .setTextColor(Color.parseColor("#FFFFFF"))
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV)
                            .setTextColor(Color.parseColor("#FF5F47"))
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV).text =
                            goodsInfo.fixedAmount!!.toInt().toString()
                        categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTVKey)
                            .setTextColor(Color.parseColor("#FF5F47"))
                        // The struck-through original price appears only when both fixedAmount and
                        // goodsPrice are present.
                        if (goodsInfo.goodsPrice != null) {
                            categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).visibility = View.VISIBLE
                            categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).paint.flags =
                                Paint.STRIKE_THRU_TEXT_FLAG
                            categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).paint.isAntiAlias = true
                            categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).text =
                                "${goodsInfo.goodsPrice!!.toInt()}"
                            val parames = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            parames.setMargins(10, 0, 0, -8)
                            categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).layoutParams = parames
                        } else {
                            categoryView!!.findViewById<TextView>(R.id.vrGoodsMoneyTV2).visibility = View.GONE
                        }

                    } else {
                        categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsPriceLL).visibility = View.GONE
                    }
                    categoryView!!.findViewById<TextView>(R.id.vrGoodsDiscountTV).visibility = View.GONE
                }
                else -> {
                }
            }
            //规格
            val goodsSize = goodsInfo.goodsSpec
            if (!TextUtils.isEmpty(goodsSize)) {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsSizeLL).visibility = View.VISIBLE
                categoryView!!.findViewById<TextView>(R.id.vrGoodsSizeTV).text = goodsSize
            } else {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsSizeLL).visibility = View.GONE
            }

            //材质
            val goodsMaterial = goodsInfo.goodsMaterial
            if (!TextUtils.isEmpty(goodsMaterial)) {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsMaterialLL).visibility = View.VISIBLE
                categoryView!!.findViewById<TextView>(R.id.vrGoodsMaterialTV).text = goodsMaterial
            } else {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsMaterialLL)
                    .setVisibility(View.GONE)
            }

            //颜色
            val goodsColor = goodsInfo.goodsColor
            if (!TextUtils.isEmpty(goodsColor)) {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsColorLL)
                    .setVisibility(View.VISIBLE)
                categoryView!!.findViewById<TextView>(R.id.vrGoodsColorTV).setText(goodsColor)
            } else {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsColorLL)
                    .setVisibility(View.GONE)
            }

            //产地
            val goodsOrigin = goodsInfo.goodsOrigin
            if (!TextUtils.isEmpty(goodsOrigin)) {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsAddressLL)
                    .setVisibility(View.VISIBLE)
                categoryView!!.findViewById<TextView>(R.id.vrGoodsAddressTV).setText(goodsOrigin)
            } else {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsAddressLL)
                    .setVisibility(View.GONE)
            }

            //详情
            val goodsDesc = goodsInfo.goodsDesc
            // This local goodsDesc shadows the field of the same name, so the field is not changed
            // here.
            if (!TextUtils.isEmpty(goodsDesc)) {
                categoryView!!.findViewById<TextView>(R.id.vrGoodsMoreTV).setVisibility(View.VISIBLE)
                categoryView!!.findViewById<TextView>(R.id.vrGoodsMoreTV).setText(goodsDesc)
            } else {
                categoryView!!.findViewById<TextView>(R.id.vrGoodsMoreTV).setVisibility(View.GONE)
            }

            //商品信息
            if (TextUtils.isEmpty(goodsSize) && TextUtils.isEmpty(goodsMaterial) &&
                TextUtils.isEmpty(goodsColor) &&
                TextUtils.isEmpty(goodsOrigin) &&
                TextUtils.isEmpty(goodsDesc)
            ) {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsInfoLL).visibility = View.GONE
            } else {
                categoryView!!.findViewById<LinearLayout>(R.id.vrGoodsInfoLL).visibility = View.VISIBLE
            }
            //订金
            if (goodsInfo.orderType != 1 && goodsInfo.orderType != 3) {
                findViewById<TextView>(R.id.vrGoodsBuyMoneyTV).text =
                    goodsInfo.fixedAmount?.toInt().toString()
                findViewById<TextView>(R.id.vrGoodsBuyMoneyTV2).text =
                    goodsInfo.depositAmount?.toInt().toString()
                findViewById<TextView>(R.id.tv_pay_type).apply {
                    text = "立即购买"
                }
                findViewById<TextView>(R.id.tv_pay_status).text = ""
                findViewById<TextView>(R.id.vrGoodsBuyMoneyTV).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.vrGoodsBuyMoneyTV).text =
                    "¥" + goodsInfo.depositAmount?.toInt()
                findViewById<TextView>(R.id.tv_pay_type).apply {
                    text = "支付订金"
                }
                findViewById<TextView>(R.id.tv_pay_status).text = "(可退)"
                findViewById<TextView>(R.id.vrGoodsBuyMoneyTV).visibility = View.VISIBLE
            }
            // canDeposit stays false when goodsInfo is null or the flag is missing.
            canDeposit = goodsInfo.canDeposit ?: false
            collected2 = goodsInfo.collected ?: false
            // Only an explicit true marks the goods as collected.
            setCollectionSelected(goodsInfo.collected == true)
            goodsCategory = (goodsInfo.previewImgUrl ?: "")
            goodsName2 = (goodsInfo.goodsName ?: "")

        }

        // Both flags stay false when shopInfo is null, which selects the modes without chat.
        var canIm = false
        var hasGuide = false
        bean.shopInfo?.run {
            // The goodsName field receives the shop address and goodsDesc the shop phone number.
            this@WebActivity.goodsName = this.address
            this@WebActivity.goodsDesc = this.shopMobile

            GlideImageLoader().loadCircle(
                this@WebActivity, this.logoUrl,
                categoryView!!.findViewById(R.id.vrGoodsShopImgIV), R.mipmap.mrt_list_goods
            )
            categoryView!!.findViewById<TextView>(R.id.vrGoodsShopNameTV).text = this.shopName
            categoryView!!.findViewById<TextView>(R.id.vrGoodsShopDesTV).text = this.shortDesc
            categoryView!!.findViewById<TextView>(R.id.vrGoodsShopAddressTV).text = this.address
            categoryView!!.findViewById<TextView>(R.id.vrGoodsShopDistanceTV).text =
                "距您" + this.distance + "km"

            this@WebActivity.shopName = this.shopName
            canIm = this.canIm
            hasGuide = this.hasGuide
        }
        // Modes 1 and 4 apply when the shop allows chat and has a guide, and modes 2 and 3
        // otherwise. Within each pair, the first applies when a deposit is possible or the order
        // type is 2. When goodsInfo is null, the type test is false.
        if (canIm && hasGuide) {
            if (canDeposit || goodsInfo?.orderType == 2) {
                applyGoodsMode(1)
            } else {
                applyGoodsMode(4)
            }
        } else {
            if (canDeposit || goodsInfo?.orderType == 2) {
                applyGoodsMode(2)
            } else {
                applyGoodsMode(3)
            }
        }
        this.guideFlag = bean.guideFlag?:false
        // A network guide gets a share action instead of the call button. Only otherwise does chat
        // plus guide decide whether the call button shows.
        if (bean.guideFlag == true) {// 网点导购
            // 如果是则电话改为分享
            categoryView!!.findViewById<TextView>(R.id.vrGoodsCallDiscountTV).visibility =
                View.GONE
            findViewById<TextView>(R.id.vrGoodsSeekTV).apply {
                text = "分享商品"
            }
        } else {
            // 非则电话改为咨询
            if (canIm && hasGuide) {
                categoryView!!.findViewById<TextView>(R.id.vrGoodsCallDiscountTV).visibility =
                    View.VISIBLE
            } else {
                categoryView!!.findViewById<TextView>(R.id.vrGoodsCallDiscountTV).visibility =
                    View.GONE
            }
            findViewById<TextView>(R.id.vrGoodsSeekTV).apply {
                text = "咨询详情"
            }
        }
        // The tabs are reset to the VR tab highlighted with the others plain, before the media
        // lists below adjust them.
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_vr_tv)
            .setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv)
            .setBackgroundColor(0)
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv)
            .setBackgroundColor(0)
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_vr_tv).visibility = View.GONE
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv).visibility =
            View.VISIBLE
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv).visibility =
            View.VISIBLE
        // Tab index 0 is VR, 1 is video and 2 is image, matching the indexes passed to
        // showImagesAt.
        val goodsIndexLs = ArrayList<TextView>()
        goodsIndexLs.add(categoryView!!.findViewById<TextView>(R.id.vr_goods_index_vr_tv))
        goodsIndexLs.add(categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv))
        goodsIndexLs.add(categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv))
        if (goodsVideoList != null) {
            if (goodsVideoList!!.isNotEmpty()) {
                categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv).visibility =
                    View.VISIBLE
                // With a head page, the VR tab keeps the highlight, so the video tab stays plain.
                if (isHeadGoodsOffset) {
                    categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv)
                        .setBackgroundColor(0)
                } else {
                    categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv)
                        .setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
                }


            } else {
                categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv).visibility =
                    View.GONE
                if (goodsImageList.isNotEmpty()) {
                    categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv).visibility =
                        View.VISIBLE
                    if (isHeadGoodsOffset) {
                        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv)
                            .setBackgroundColor(0)
                    } else {
                        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv)
                            .setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
                    }
                } else {
                    categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv).visibility =
                        View.GONE
                }

            }
        } else {
            // 无视频的只有图片
            categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv).visibility =
                View.GONE
        }

        // The image tab is hidden whenever there are no images, whatever the video branch above
        // decided.
        if (goodsImageList.isEmpty()) {
            categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv).visibility =
                View.GONE
        }
        if (isHeadGoodsOffset) {
            categoryView!!.findViewById<TextView>(R.id.vr_goods_index_vr_tv).visibility =
                View.VISIBLE
        } else {
            categoryView!!.findViewById<TextView>(R.id.vr_goods_index_vr_tv).visibility =
                View.GONE
        }


        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_vr_tv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showImagesAt(goodsIndexLs, 0)
                categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).setCurrentItem(0)

            }
        })
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showImagesAt(goodsIndexLs, 1)
                if (isHeadGoodsOffset){
                    categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).setCurrentItem(1)
                }else{
                    // Without a head page the videos start at page 0, so the video tab jumps
                    // there.
                    categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).setCurrentItem(0)
                }

            }
        })
        categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showImagesAt(goodsIndexLs, 2)
                // The first image sits right after the videos, plus one for the head page. For
                // example, 2 videos give page 3 with a head page and page 2 without.
                var position : Int = goodsVideoList?.size ?: 0;
                if (isHeadGoodsOffset){
                    categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).setCurrentItem(position+1)
                }else{
                    categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP).setCurrentItem(position)
                }

            }
        })


        // Without a head page, the video and image tabs show only when both kinds of media exist,
        // since one tab alone would have nothing to switch to.
        if (!isHeadGoodsOffset) {
            // 图片或视频为空时隐藏视频和图片两个标签
            val goodsVideoList = goodsVideoList
            if ((goodsImageList.isEmpty() || goodsVideoList == null || goodsVideoList.isEmpty())) {
                categoryView!!.findViewById<TextView>(R.id.vr_goods_index_video_tv).visibility =
                    View.GONE
                categoryView!!.findViewById<TextView>(R.id.vr_goods_index_img_tv).visibility =
                    View.GONE
            }

        }

        categoryView!!.findViewById<ViewPager>(R.id.vrGoodsVP)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }


                // Pager order is an optional head page (only when isHeadGoodsOffset), then every
                // video, then every image. With a head page, 0 selects the VR tab, 1..videoSize
                // the video tab, and videoSize+1..videoSize+imageSize the image tab. For example,
                // with 2 videos and 3 images, pages 1-2 are videos and 3-5 are images.
                override fun onPageSelected(position: Int) {
                    if (isHeadGoodsOffset) {
                        if (position == 0){
                            showImagesAt(goodsIndexLs, 0)
                        }
                        var videoSize : Int = goodsVideoList?.size ?: 0
                        if (videoSize > 0 && position >= 1 && videoSize >= position){
                            showImagesAt(goodsIndexLs, 1)
                        }
                        var imageSize : Int = goodsImageList.size
                        if (imageSize > 0 && (videoSize+1 <= position && videoSize+imageSize >= position)){
                            showImagesAt(goodsIndexLs, 2)
                        }
                    } else {
                        var videoSize : Int = goodsVideoList?.size ?: 0;
                        // Without a head page, videos occupy 0..videoSize-1. This range also
                        // matches position == videoSize, the first image, so the image check must
                        // stay after it for the image tab to end up selected.
                        if (videoSize > 0 && position >= 0 && videoSize >= position){
                            showImagesAt(goodsIndexLs, 1)
                        }
                        var imageSize : Int = goodsImageList.size
                        if (imageSize > 0 && (videoSize <= position && (videoSize+imageSize) > position)) {
                            showImagesAt(goodsIndexLs, 2)
                        }
                    }
                }

            })
    }

    companion object {
        const val REQUEST_CODE_1 = 10001
        const val REQUEST_CODE_2 = 10002
        const val REQUEST_CODE_3 = 10003
        const val REQUEST_CODE_4 = 10004
        const val REQUEST_CODE_5 = 10005
        const val EXTRA_URL = "URL"
        const val EXTRA_TITLE_NAME = "titleName"
        const val EXTRA_ROOM_ID = "roomId"
    }
}
