/*
 * Shop management home screen: each tapped entry either opens another screen or web page directly,
 * or first asks the presenter whether access is allowed. initView registers the click targets and
 * then reads the shop's unique id, name and id from the intent into the three fields that every
 * later action uses. Shop data, goods ranking and guide management send a request with a tag, and
 * onSuccess or showError receives that same tag back; onSuccess then chooses the web page from the
 * returned bean.
 */
package com.ralbetra.park.business.ui.shop

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ralbetra.park.business.R
import com.ralbetra.park.business.constant.BusinessConstant.ConfigUrl
import com.ralbetra.park.business.data.bean.ShopCountAuthorBean
import com.ralbetra.park.business.data.bean.shopmanager.GuideTypeBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.coupon.CouponManagerActivity
import com.ralbetra.park.business.ui.marketing.MarketingActivity
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.foundation.AppRouter
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import kotlinx.android.synthetic.main.business_shop_manager_activity.*

/**
 * 店铺管理首页
 */
class ShopManagerActivity : BaseIMActivity<ShopContract.IShopPresenter>(), ShopContract.IShopView{

    // Put into intents and web URLs; stays empty if the intent has no shopUniqueId extra.
    private var mUniqueId = ""
    private var mShopName = ""
    // Used only as the argument of the three presenter requests; empty if the shopId extra is
    // absent.
    private var mShopId = ""

    override fun onClick(paramView: View?) {
        super.onClick(paramView)
        when(paramView?.id){
            R.id.tv_shop_setting ->{
                val intent = Intent(this, ShopSettingActivity::class.java)
                intent.putExtra("shopUniqueId",mUniqueId)
                startActivity(intent)
            }
            // The VR page gets the unique id and shop name with empty label and initial-view
            // values, and isLogin reflects whether a token is stored at tap time.
            R.id.btn_entry_vr -> SkipToVrWebUtil.toVrWebPage(
                    context = this,
                    uniqueId = mUniqueId,
                    labelId = "",
                    initialView = "",
                    isLogin = BaseManager.hasToken(),
                    titleName = mShopName
            )
            // These three entries don't navigate here; onSuccess matches the tag sent with each
            // request to decide what to open.
            R.id.tv_shop_count->{
                //店铺数据
                presenter.getShopCountAuthor(REQUEST_SHOP_COUNT_AUTHOR,mShopId,true)
            }
            R.id.tv_goods_order -> {
                //商品排行
                presenter.getShopCountAuthor(REQUEST_GOODS_ORDER_AUTHOR,mShopId,true)
            }
            R.id.tv_guide_manager-> {
                //导购管理
                presenter.queryGuideType(REQUEST_GUIDE_MANAGER,mShopId,true)
            }
            R.id.tv_order_manager->{
                //订单管理
                val url = ConfigUrl.ORDER_MANAGER + mUniqueId + "/" + BaseManager.token
                val bundle = Bundle().apply {
                    putString("titleName", "订单管理")
                    putString("URL", url)
                }
                AppRouter.openWeb(bundle, this)
            }
            R.id.tv_shop_coupon -> {
                CouponManagerActivity.startCouponManagerActivity(this, mUniqueId, mShopName)
            }
            R.id.tv_shop_push ->{
                val intent = Intent(this, MarketingActivity::class.java)
                // The extra named shopId carries mUniqueId, not mShopId.
                intent.putExtra("shopId",mUniqueId)
                startActivity(intent)
            }
            else -> {
            }
        }
    }

    override fun getLayoutId() = R.layout.business_shop_manager_activity

    override fun registerPresenter(): Class<ShopPresenter> = ShopPresenter::class.java

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        initOnClickListener(
            R.id.btn_entry_vr,
            R.id.tv_shop_count,
            R.id.tv_shop_setting,
            R.id.tv_shop_push,
            R.id.tv_shop_coupon,
            R.id.tv_goods_order,
            R.id.tv_guide_manager,
            R.id.tv_order_manager
        )
        // Extras are read inside initView, so the fields are filled before any tap can use them.
        getExtraParams()
        initTitle()
    }

    private fun getExtraParams() {

        if (intent.hasExtra("shopUniqueId")) {
            mUniqueId = intent.getStringExtra("shopUniqueId")
        }
        if (intent.hasExtra("shopName")) {
            mShopName = intent.getStringExtra("shopName")
        }
        if(intent.hasExtra("shopId")){
            mShopId = intent.getStringExtra("shopId")
        }
    }


    private fun initTitle() {
        common_bar.setOnBackListener(object :NativeTitleBar.OnBackClickListener{
            override fun onBackClick(v: View) {
                finish()
            }
        })
    }

    // The three tag constants differ, so at most one branch runs, and each branch casts data to
    // the bean type its request returns.
    override fun onSuccess(tag: Int, data: Any?) {
        if(tag==REQUEST_SHOP_COUNT_AUTHOR){
            val shopCountAuthorBean = data as ShopCountAuthorBean
            // 店铺数据
            val bundle = Bundle()
            // With dataPurview the shop-data page opens; without it, an apply page at APPLY_USER +
            // "shop/" + unique id + "/" + token opens, and the bundle gets APPLY_USE as both key
            // and value.
            val url = if (shopCountAuthorBean.dataPurview) {
                ConfigUrl.SHOP_DATA + mUniqueId
            } else {
                bundle.putString(APPLY_USE, APPLY_USE)
                "${ConfigUrl.APPLY_USER}shop/$mUniqueId/${BaseManager.token}"
            }
            // These keys are set on both paths, so the page gets the unique id as WEB_ID and type
            // 1 whether or not access was granted.
            bundle.putString("titleName","")
            bundle.putString("URL", url)
            bundle.putString(com.ralbetra.shop.web.WebActivity.WEB_ID, mUniqueId)
            bundle.putInt("type", 1)
            bundle.putString("setStatusGreen", "setStatusGreen")
            AppRouter.openWeb(bundle, this)
        }
        if(tag==REQUEST_GOODS_ORDER_AUTHOR){
            val shopCountAuthorBean = data as ShopCountAuthorBean
            // 商品排行
            val bundle = Bundle()
            var url: String? = null
            // Unlike the shop-data branch, WEB_ID and type are added only on the apply path, and a
            // title is given only when access is granted.
            if (shopCountAuthorBean.dataPurview) {
                url = ConfigUrl.GOODS_ORDER + "goods-rank?shopUniqueId=" + mUniqueId
                bundle.putString("titleName", "商品排行")
            } else {
                bundle.putString(APPLY_USE, APPLY_USE)
                bundle.putString(com.ralbetra.shop.web.WebActivity.WEB_ID, mUniqueId)
                bundle.putInt("type", 1)
                url =
                    "${ConfigUrl.APPLY_USER}shop/$mUniqueId/${BaseManager.token}"
            }
            bundle.putString("URL", url)
            bundle.putString("setStatusGreen", "setStatusGreen")
            bundle.putString("hideRightTitle", "hideRightTitle")
            AppRouter.openWeb(bundle, this)
        }
        if(tag ==REQUEST_GUIDE_MANAGER){
            // 导购管理
            val shopCountAuthorBean = data as GuideTypeBean

            // Only a guideType of 3 opens the guide list (base + unique id + "/" + token); any
            // other value shows a no-permission toast.
            if (shopCountAuthorBean.guideType == 3) {
                val url =
                    ConfigUrl.GUIDE_LIST + mUniqueId + "/" + BaseManager.token
                val bundle = Bundle().apply {
                    putString("titleName", "导购管理")
                    putString("URL", url)
                }
                AppRouter.openWeb(bundle, this)
            } else {
                ToastUtil.showSuccessToast("暂无管理权限!", this)
            }
        }

    }

    // Every failed request, whatever its tag, is reported the same way, as a toast of the message.
    override fun showError(tag: Int, msg: String?) {
        ToastUtil.showSuccessToast("$msg",this)
    }

    companion object {
        /**
         * Sent to the presenter and matched again in onSuccess, so the values must stay distinct.
         */
        private const val REQUEST_SHOP_COUNT_AUTHOR = 1001
        private const val REQUEST_GUIDE_MANAGER = 1002
        private const val REQUEST_GOODS_ORDER_AUTHOR = 1003

        const val APPLY_USE = "apply_use"
        const val GOODS_ORDER = "goods_order"

    }
}
