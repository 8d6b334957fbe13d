package com.ralbetra.shop.web

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.data.bean.shopmanager.ShopFileBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.VPNotifyFragmentAdapter
import com.ralbetra.park.business.utils.SharePoint
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.tools.WXUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.vr.VrShopDetailBean
import com.ralbetra.shop.ui.fragment.vr.VRGoodsImageFragment
import com.ralbetra.shop.ui.fragment.vr.VRGoodsVideoFragment
import com.ralbetra.shop.util.CommonUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView{

    companion object {
        const val REQUEST_CODE_1 = 10001

        const val REQUEST_CODE_2 = 10002

        const val REQUEST_CODE_3 = 10003

        const val REQUEST_CODE_5 = 10005

        const val EXTRA_URL = "URL"
        const val EXTRA_TITLE_NAME = "titleName"

        const val EXTRA_REAL_TIME_ID = "realTimeId"

        const val EXTRA_ROOM_ID = "roomId"

        const val REQUEST_CODE_4 = 10004
    }

    private var shopDetail: VrShopDetailBean? = null

    private var currentIndex: Int = 0

    private var extraFlag: Boolean = false

    private var collected: Boolean = false

    private var goodsListView: View? = null

    private var goodsId: Int = 0

    private lateinit var shopImageList: ArrayList<ShopFileBean>
    private lateinit var shopVideoList: ArrayList<ShopFileBean>

    private var imagePagerAdapter: VPNotifyFragmentAdapter? = null

    private val pageTag = ""

    private var currentName: String? = null
    private var currentUrl2: String? = null

    private var isAuthorized: Boolean = false
    private var guidFlag: Boolean = false

    private var jsInterface: WebJSInterface? = null

    /**
     * 设置页面数据
     */
    private fun bindShopDetail(shopDetailBean: VrShopDetailBean) {

        // Cleared first so a second bind does not append pages after the old ones.
        imagePagerAdapter?.clear()

        requestGoodsOrShopDetail(0, shopDetailBean.shopUniqueId)

        this.shopDetail = shopDetailBean

        // 店铺信息
        GlideImageLoader().loadCircle(
                this,
                shopDetailBean.logoUrl,
                goodsListView!!.findViewById<ImageView>(R.id.iv_shop_logo),
                R.mipmap.mrt_list_goods
        )

        goodsListView!!.findViewById<TextView>(R.id.tv_shop_name).text = shopDetailBean.shopName

        val labelList = shopDetailBean.labelList
        // A null or empty label list leaves layout_icon as it was.
        if (labelList != null && labelList.isNotEmpty()) {
            goodsListView!!.findViewById<LinearLayout>(R.id.layout_icon).visibility = View.VISIBLE
            val labelView1 = goodsListView!!.findViewById<TextView>(R.id.tv_label1)
            val labelView2 = goodsListView!!.findViewById<TextView>(R.id.tv_label2)
            val labelView3 = goodsListView!!.findViewById<TextView>(R.id.tv_label3)
            bindLabels(labelList, labelView1, labelView2, labelView3)
        }

        val couponListForCs = shopDetailBean.couponList
        if (couponListForCs != null && couponListForCs.isNotEmpty()) {
            // Old coupon views are removed before new ones are added, so repeated binds do not
            // duplicate them.
            goodsListView!!.findViewById<LinearLayout>(R.id.vrShopCouponListLL).removeAllViews()
            val couponLayout = goodsListView!!.findViewById<LinearLayout>(R.id.vrShopCouponListLL)
            addCouponViews(couponListForCs, couponLayout, 0)
        } else {
            goodsListView!!.findViewById<LinearLayout>(R.id.layout_discount).visibility = View.GONE
        }

        goodsListView!!.findViewById<TextView>(R.id.tv_shop_detail).text = shopDetailBean.shortDesc
        goodsListView!!.findViewById<TextView>(R.id.tv_shop_address).text = shopDetailBean.address
        goodsListView!!.findViewById<TextView>(R.id.tv_shop_distance).text = "距您" + shopDetailBean.distance + "km"

        // The description section is only made visible here, never hidden.
        if (!VerifyUtils.isBlank(shopDetailBean.detailDesc)) {
            goodsListView!!.findViewById<LinearLayout>(R.id.layout_shop_detailDesc_ll).visibility = View.VISIBLE
            goodsListView!!.findViewById<TextView>(R.id.tv_shop_desc).text = shopDetailBean.detailDesc
        }

        // Kept in a field as well as used for the icon and label below.
        collected = shopDetailBean.collected
        if (shopDetailBean.collected) {
            findViewById<ImageView>(R.id.iv_collection).setImageResource(R.mipmap.vr_optimize_collection_select)
            findViewById<TextView>(R.id.tv_shop_collection).text = "已收藏"
        } else {
            findViewById<ImageView>(R.id.iv_collection).setImageResource(R.mipmap.vr_optimize_collection)
            findViewById<TextView>(R.id.tv_shop_collection).text = "收藏"
        }

        // A guide shop hides the answer layout and the goods introduction, whatever the later
        // branches show.
        if (shopDetailBean.guideFlag){
            findViewById<RelativeLayout>(R.id.rl_answer_layout).visibility=View.GONE
            goodsListView?.findViewById<View>(R.id.layout_goods_introduce)?.visibility=View.GONE
        }

        // Branch order matters: guideFlag with canIm wins even when hasGoods is also true. The
        // final branch covers the mixed cases, such as IM without goods or goods without IM.
        if (shopDetailBean.guideFlag && shopDetailBean.canIm){// 能私聊有导购
            findViewById<RelativeLayout>(R.id.rl_share).visibility=View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_collection).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_send_card).visibility=View.VISIBLE
            if (shopDetailBean.hasGoods){
                findViewById<TextView>(R.id.tv_shop_goods_info).visibility=View.VISIBLE
            }
        }else if (shopDetailBean.hasGoods && shopDetailBean.canIm){
            findViewById<RelativeLayout>(R.id.rl_share).visibility=View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_collection).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_shop_goods_info).visibility=View.VISIBLE
            if (shopDetailBean.hasGuide){
                findViewById<TextView>(R.id.tv_shop_ask_detail).visibility=View.VISIBLE
            }
        }else if (!shopDetailBean.hasGoods && !shopDetailBean.canIm){
            findViewById<RelativeLayout>(R.id.rl_share).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.rl_collection).visibility=View.GONE
            findViewById<TextView>(R.id.tv_shop_ask_detail).visibility=View.GONE
            findViewById<TextView>(R.id.tv_shop_goods_info).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.rl_big_share).visibility=View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_big_collection).visibility=View.VISIBLE
            if (shopDetailBean.collected){
                findViewById<TextView>(R.id.tv_shop_collection_select).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_shop_collection_unselect).visibility=View.GONE
            }else{
                findViewById<TextView>(R.id.tv_shop_collection_select).visibility=View.GONE
                findViewById<TextView>(R.id.tv_shop_collection_unselect).visibility=View.VISIBLE
            }
        }else{
            findViewById<RelativeLayout>(R.id.rl_share).visibility=View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_collection).visibility=View.VISIBLE
            if (shopDetailBean.hasGoods){
                findViewById<TextView>(R.id.tv_shop_goods_info).visibility=View.VISIBLE
            }
            if (shopDetailBean.canIm && shopDetailBean.hasGuide){
                findViewById<TextView>(R.id.tv_shop_ask_detail).visibility=View.VISIBLE
            }
        }

        // The cast does not copy, so the URL rewrite below and any fallback entries added later
        // change the bean's own shopImgList. The cast throws if the list is not an ArrayList.
        shopImageList = shopDetailBean.shopImgList as ArrayList<ShopFileBean>
        for (shopFileBean in shopImageList) {
            // Each URL is rewritten in place through getLimitResizeUrl with 710 by 710.
            shopFileBean.fileUrl = CommonUtils.getLimitResizeUrl(shopFileBean.fileUrl, 710, 710)
        }

        shopVideoList = shopDetailBean.shopVideoList as ArrayList<ShopFileBean>

        /**
         * 如果没有图片则默认门头视图
         */
        if (shopImageList.size == 0 && shopDetailBean.orientationList != null && shopDetailBean.orientationList!!.size > 0) {
            if (shopVideoList.size == 0) {
                for (sceneImage in shopDetailBean.orientationList!!) {
                    shopImageList.add(ShopFileBean(CommonUtils.getLimitResizeUrl(sceneImage.imgUrl, 710, 710), "", 0))
                }
            }
        }

        // The entrance image is the fallback only when orientationList is present but empty and
        // there are no images or videos. An empty shopEntranceImgUrl leaves the list empty.
        if (shopImageList.size == 0 && shopDetailBean.orientationList != null && shopDetailBean.orientationList!!.size == 0) {
            if (shopVideoList.size == 0) {
                val shopEntranceImgUrl = shopDetailBean.shopEntranceImgUrl
                if (!TextUtils.isEmpty(shopEntranceImgUrl)) {
                    shopImageList.add(
                        ShopFileBean(
                            CommonUtils.getLimitResizeUrl(
                                shopEntranceImgUrl,
                                710,
                                710
                            ), "", 0
                        )
                    )
                }
            }
        }

        // With no page at all, the counter and the picture card are hidden.
        if (shopImageList.size > 0 || shopVideoList.size > 0) {
            // Authorized users get an extra first page built from shopEntranceImgUrl, placed ahead
            // of the videos and images. Every page index below shifts by one in that case.
            if (isAuthorized) {
                val goodsImageFragment = VRGoodsImageFragment.newInstance(
                        CommonUtils.getLimitResizeUrl(
                                shopDetailBean.shopEntranceImgUrl,
                                710,
                                710
                        ),
                        true, true
                )
                // Tapping the VR image hides the video bottom sheet.
                goodsImageFragment.setListener(object : VRGoodsImageFragment.OnVRImageListener {
                    override fun onImageClick() {
                        val bottomSheetBehavior = getVideoBottomSheet()
                        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
                    }

                })
                // Pages are added in the order VR, videos, images. The tab jumps and the
                // onPageSelected ranges depend on this order.
                imagePagerAdapter?.addFragment(goodsImageFragment, "vrShop")
            }
            for (shopFileBean in shopVideoList) {
                val videoFragment = VRGoodsVideoFragment.newInstance(
                    shopFileBean.fileUrl, true
                )
                imagePagerAdapter?.addFragment(videoFragment, shopFileBean.fileUrl)
            }

            for (shopFileBean in shopImageList) {
                val shopImgFragment = VRGoodsImageFragment.newInstance(
                    shopFileBean.fileUrl, true
                )
                imagePagerAdapter?.addFragment(shopImgFragment, shopFileBean.fileUrl)
            }
            if (isAuthorized) {
                // The counter includes the VR page when authorized: 2 videos and 3 images give
                // "1/6", otherwise "1/5".
                goodsListView!!.findViewById<TextView>(R.id.tv_img_position).text = "1/" + (shopVideoList.size + shopImageList.size + 1)
            } else {
                goodsListView!!.findViewById<TextView>(R.id.tv_img_position).text = "1/" + (shopVideoList.size + shopImageList.size + 0)
            }
        } else {
            goodsListView!!.findViewById<TextView>(R.id.tv_img_position).visibility = View.GONE
            goodsListView!!.findViewById<CardView>(R.id.card_shop_detail).visibility = View.GONE
        }
        imagePagerAdapter?.notifyDataSetChanged()
        // Jumps back to the first page without animation once the pages are rebuilt.
        goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).setCurrentItem(0, false)

        goodsListView!!.findViewById<ImageView>(R.id.iv_location).setOnClickListener {
            openMapNearby(
                shopDetailBean.address,
                shopDetailBean.latitude,
                shopDetailBean.longitude
            )

            BuryPointUtils.trackClick(
                this,
                "店铺页/店铺详情弹窗/导航", "9150",
                getShareLink(), getShareTitle(), "店铺详情页"
            )
        }

        goodsListView!!.findViewById<ImageView>(R.id.iv_map).setOnClickListener {
            openMapNearby(
                shopDetailBean.address,
                shopDetailBean.latitude,
                shopDetailBean.longitude
            )
            BuryPointUtils.trackClick(
                this,
                "店铺页/店铺详情弹窗/导航", "9150",
                getShareLink(), getShareTitle(), "店铺详情页"
            )
        }

        goodsListView!!.findViewById<ImageView>(R.id.iv_phone).setOnClickListener {
            loadVrPage(shopDetailBean.shopMobile)

            BuryPointUtils.trackClick(
                this,
                "店铺页/店铺详情页/拨打店铺电话", "7369",
                getShareLink(), "", "店铺详情页"
            )
        }

        // Without a token, the action index is stored before the dialog opens. When logged in, the
        // same index goes to handleLoggedInAction, so both numbers must stay equal. 8 is used for
        // this button and 9 for the big one.
        findViewById<RelativeLayout>(R.id.rl_collection).setOnClickListener { v: View ->
            if (!BaseManager.hasToken()) {
                setSelectedIndex(8)
                showCancelDialog()
                return@setOnClickListener
            }
            handleLoggedInAction(8)
        }

        findViewById<RelativeLayout>(R.id.rl_big_collection).setOnClickListener { v: View ->
            if (!BaseManager.hasToken()) {
                setSelectedIndex(9)
                showCancelDialog()
                return@setOnClickListener
            }
            handleLoggedInAction(9)
        }

        val shopId = shopDetailBean.shopUniqueId
        // Mini-program path carrying the shop id. It is passed with the web URL to the WeChat
        // share.
        val shopPath = "/pages/vr_view/main?shopUniqueId=$shopId"

        findViewById<RelativeLayout>(R.id.rl_share).setOnClickListener {
            // Guide shops share a poster instead of a WeChat web page.
            if (shopDetailBean.guideFlag) {
                showSharePoster(shopDetailBean.shopUniqueId, shopDetailBean!!.shopName)
            } else {
                SharePoint.shareP(
                    getShareLink(),
                    null,
                    BaseManager.hasToken()
                )

                WXUtils(this).shareWebpageToSession(
                    this,
                    SkipToVrWebUtil.getVrUrl(shopDetailBean.shopUniqueId, "", ""),
                    "【海狸逛逛】" + shopDetailBean!!.shopName,
                    "3D实景展示，手机逛遍家居卖场！",
                    shopDetailBean.logoUrl,
                    shopPath
                )

            }

            BuryPointUtils.trackClick(
                    this,
                    "店铺页/店铺详情页/分享", "7776",
                    getShareLink(), getShareTitle()
            )
        }

        findViewById<RelativeLayout>(R.id.rl_big_share).setOnClickListener {
            if (shopDetailBean.guideFlag) {
                showSharePoster(shopDetailBean.shopUniqueId, shopDetailBean!!.shopName)
            } else {
                SharePoint.shareP(
                    getShareLink(),
                    null,
                    BaseManager.hasToken()
                )
                WXUtils(this).shareWebpageToSession(
                    this,
                    SkipToVrWebUtil.getVrUrl(shopDetailBean.shopUniqueId, "", ""),
                    "【海狸逛逛】" + shopDetailBean.shopName,
                    "3D实景展示，手机逛遍家居卖场！",
                    shopDetailBean.logoUrl,
                    shopPath
                )
            }
            BuryPointUtils.trackClick(
                    this,
                    "店铺页/店铺详情页/分享", "7776",
                    getShareLink(), getShareTitle()
            )
        }

        findViewById<TextView>(R.id.tv_shop_goods_info).setOnClickListener {
            val bottomSheetBehavior = getVideoBottomSheet()
            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
            presenter.notifyText(5000, getShareLink())
            BuryPointUtils.trackClick(
                    this,
                    "店铺页/店铺详情页/商品橱窗", "9151",
                    getShareLink(), "店铺详情页，vr底部按钮"
            )
        }

        findViewById<TextView>(R.id.tv_send_card).setOnClickListener {
            if (!BaseManager.hasToken()) {
                // 5 here and 6 for ask detail follow the same rule as the collect buttons.
                setSelectedIndex(5)
                showCancelDialog()
                return@setOnClickListener
            }
            handleLoggedInAction(5)
        }

        findViewById<TextView>(R.id.tv_shop_ask_detail).setOnClickListener {
            if (!BaseManager.hasToken()) {
                setSelectedIndex(6)
                showCancelDialog()
                return@setOnClickListener
            }
            handleLoggedInAction(6)
        }

        val url = getStaticMapUrl(
            shopDetailBean.longitude,
            shopDetailBean.latitude
        )

        GlideImageLoader().loadCenterCrop(
            this,
            url,
            goodsListView!!.findViewById<ImageView>(R.id.iv_map),
            R.mipmap.mrt_305
        )

        goodsListView!!.findViewById<View>(R.id.layout_vr_detail_).setOnClickListener {
            invokeInitData()
        }
        // Default tab state. The checks below set visibility and highlight from the actual lists.
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_vr_tv).setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).setBackgroundColor(Color.TRANSPARENT)
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).setBackgroundColor(Color.TRANSPARENT)
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_vr_tv).visibility=View.GONE
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).visibility=View.VISIBLE
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).visibility=View.VISIBLE

        val list = ArrayList<TextView>()
        list.add(goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_vr_tv))
        list.add(goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv))
        list.add(goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv))

        // The selected background goes to the first page type that exists: VR when authorized (set
        // above), else video, else image.
        if (shopVideoList.isNotEmpty()){
            goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).visibility=View.VISIBLE
            if (isAuthorized) {
                goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).setBackgroundColor(Color.TRANSPARENT)
            }else{
                goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
            }
        }else{
            goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).visibility=View.GONE
            if (shopImageList.isNotEmpty()){
                goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).visibility=View.VISIBLE
                if (isAuthorized){
                    goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).setBackgroundColor(Color.TRANSPARENT)
                }else{
                    goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
                }
            }else{
                goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).visibility=View.GONE
            }
        }

        if (isAuthorized){
            goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_vr_tv).visibility=View.VISIBLE
        }else{
            goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_vr_tv).visibility=View.GONE
        }
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_vr_tv).setOnClickListener {
            showImagesAt(list, 0)
            goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).setCurrentItem(0)
        }
        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).setOnClickListener {
            showImagesAt(list, 1)
            // The first video sits at page 1 when the VR page exists, else at page 0.
            if (isAuthorized){
                goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).setCurrentItem(1)
            }else{
                goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).setCurrentItem(0)
            }
        }

        goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).setOnClickListener {
            showImagesAt(list, 2)
            // Page of the first image: 1 + videoSize with the VR page, videoSize without it.
            // videoSize is taken from getGoodsList() and is 0 when null.
            val videoSize = if (getGoodsList() != null) getGoodsList()!!.size else 0
            if (isAuthorized){
                goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).setCurrentItem(1 + videoSize)
            }else{
                goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).setCurrentItem(videoSize)
            }
        }
        // Without authorization, tabs only help when both videos and images exist. With one type
        // or none, both tabs are hidden.
        if (!isAuthorized){
            if (shopImageList.isEmpty() || shopVideoList.isEmpty()){
                goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_video_tv).visibility=View.GONE
                goodsListView!!.findViewById<TextView>(R.id.vr_shop_index_img_tv).visibility=View.GONE
            }
        }
        goodsListView!!.findViewById<ViewPager>(R.id.vp_shop_img).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Maps a pager page to its tab index in list (0 VR, 1 video, 2 image). When
            // authorized, page 0 is the VR page. Videos follow at 1..videoSize and images at
            // videoSize+1..videoSize+imageSize. With 2 videos and 3 images, pages 1-2 select the
            // video tab and pages 3-5 the image tab. videoSize is taken from getGoodsList() and
            // imageSize from getShopImageList(); each is 0 when null.
            override fun onPageSelected(position: Int) {
                if (isAuthorized) {
                    if (position == 0) {
                        showImagesAt(list, 0)
                    }
                    val videoSize = if (getGoodsList() != null) getGoodsList()!!.size else 0
                    if (videoSize > 0) {
                        if (1 <= position && videoSize >= position) {
                            showImagesAt(list, 1)
                        }
                    }
                    val imageSize = if (getShopImageList() != null) getShopImageList()!!.size else 0
                    if (imageSize > 0) {
                        if (videoSize + 1 <= position && videoSize + imageSize >= position) {
                            showImagesAt(list, 2)
                        }
                    }
                } else {
                    // Without the VR page, videos start at page 0. The video check also accepts
                    // position == videoSize, so on that page both calls run and the image call,
                    // coming second, decides the tab. With 2 videos and 3 images, page 2 ends on
                    // the image tab.
                    val videoSize = if (getGoodsList() != null) getGoodsList()!!.size else 0
                    if (videoSize > 0) {
                        if (position >= 0 && videoSize >= position) {
                            showImagesAt(list, 1)
                        }
                    }

                    val imageSize = if (getShopImageList() != null) getShopImageList()!!.size else 0
                    if (imageSize > 0) {
                        if (videoSize <= position && videoSize + imageSize > position) {
                            showImagesAt(list, 2)
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

    }
}
