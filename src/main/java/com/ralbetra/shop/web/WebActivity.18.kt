package com.ralbetra.shop.web

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.ui.chat.RongMessageActivity
import com.ralbetra.park.business.utils.SharePoint
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.webview.CommonWebView
import com.ralbetra.park.tools.WXUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.vr.VrGoodsDetailsBean
import com.ralbetra.shop.data.bean.vr.VrShopDetailBean
import com.ralbetra.shop.ui.order.PayOrderActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject

@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {
    companion object{
        const val EXTRA_ROOM_ID = "roomId"
        const val EXTRA_CUSTOMER_IDENTITY = "customerIdentity"
        const val REQUEST_CODE_1 = 10001
        const val REQUEST_CODE_2 = 10002
        const val REQUEST_CODE_3 = 10003
        const val REQUEST_CODE_4 = 10004
        const val REQUEST_CODE_5 = 10005
    }
    private lateinit var pageTag: String
    private var isAutoPlay: Boolean = false
    private var collected: Boolean = false
    private var collected2: Boolean = false
    private var goodsId2: Int? = null
    private lateinit var hostTag: String
    private var selectedGoodsPosition: Int = 0                  //当前点击的商品的商品标签ID
    private var shopId: String? = null                        //当前店铺的店铺ID
    private lateinit var webView: CommonWebView                //webView
    private lateinit var mJsInterface: WebJSInterface      //与h5交互类
    private var goodsName2: String? = null
    private var shopUniqueId : String? = null             //店铺ID
    private var goodsId: Int = 0
    private var extraVideoList: String? = null
    private val currentUrl2: String? = null
    private var goodsInfoBean: GoodsInfoBean? = null
    private lateinit var mVrGoodsDetaislBean: VrGoodsDetailsBean
    private var shopDetail: VrShopDetailBean? = null
    private var posterShareDialog2: PosterShareDialog? = null




    /**
     * Routes a numeric action id to a screen or request. Only action 12 reads params; the others
     * use the activity's fields. An id with no branch does nothing.
     */
    private fun dispatchAction(id: Int, params: String? = null) {
        when (id) {
            4 -> {
                //私信
                val intent = Intent(this, RongMessageActivity::class.java)
                // Throws when goodsInfoBean is null, while the image path below may simply be
                // null.
                intent.putExtra("shopUniqueId", goodsInfoBean!!.tagInfo?.shopUniqueId)
                intent.putExtra("labelId", selectedGoodsPosition.toString() + "")
                intent.putExtra("imgPath", goodsInfoBean?.tagInfo?.tagImgUrl)
                startActivity(intent)
            }

            5 -> {
                BuryPointUtils.trackClick(this, "店铺页/店铺详情页/发送店铺", "7782", shopUniqueId, extraVideoList)

                showSharePoster(shopDetail?.shopUniqueId ?: "", shopDetail?.shopName ?: "")
            }

            6 -> {
                val mbundle = Bundle()
                mbundle.putBoolean("isShowSendCard", true)
                mbundle.putString("shopUniqueId", shopDetail?.shopUniqueId)
                mbundle.putInt("type", 1)
                IMManager.askShopDetail(this, shopDetail?.shopUniqueId ?: "", 1, mbundle, true)

                BuryPointUtils.trackClick(this, "店铺页/店铺详情弹窗/咨询详情", "9162", shopDetail?.shopUniqueId ?: "", shopDetail?.shopName)

            }

            7 -> {
                val intent2 = Intent(this, RongMessageActivity::class.java)
                intent2.putExtra("shopUniqueId", shopId)
                // For shopId "s1" the path is BASE_NEW_IMG_URL + "/cover/s1/cover.jpg"; a null
                // shopId is written as "null".
                intent2.putExtra(
                    "imgPath",
                    BusinessConstant.ConfigUrl.BASE_NEW_IMG_URL + "/cover/" + shopId + "/cover.jpg"
                )
                startActivity(intent2)
            }

            // Actions 8 and 9 differ only in request code (REQUEST_CODE_2 vs REQUEST_CODE_3). Both
            // set isAutoPlay first, and a missing shopDetail sends an empty id.
            8 -> {
                isAutoPlay = true
                requestShopData(shopDetail?.shopUniqueId ?: "", REQUEST_CODE_2)
                // The click is tracked only while collected is false.
                if (!collected) {
                    BuryPointUtils.trackClick(
                        this,
                        "店铺页/店铺详情页/收藏",
                        "7370",
                        shopUniqueId,
                        extraVideoList
                    )
                }
            }

            9 -> {
                isAutoPlay = true
                requestShopData(shopDetail?.shopUniqueId ?: "", REQUEST_CODE_3)
                if (!collected) {
                    BuryPointUtils.trackClick(
                        this,
                        "店铺页/店铺详情页/收藏",
                        "7370",
                        shopUniqueId,
                        extraVideoList
                    )
                }
            }

            10 -> {
                val intentTakeLook = Intent(this, RongMessageActivity::class.java)
                intentTakeLook.putExtra("shopUniqueId", shopUniqueId)
                intentTakeLook.putExtra("invite", "takeLook")
                startActivity(intentTakeLook)
            }

            11 -> {
                mJsInterface.resumeBridge()
            }

            12 -> {
                //去支付
                val jsonPay = JsonParser().parse(params).asJsonObject
                val intentPay = Intent(
                    this,
                    PayOrderActivity::class.java
                )
                intentPay.putExtra("labelId", jsonPay.get("labelId").asString)
                intentPay.putExtra("shopUniqueId", jsonPay.get("shopUniqueId").asString)
                startActivity(intentPay)
                // hostTag is cleared only after the payment screen has been started.
                hostTag = ""
            }

            0 -> {
                val bundle = Bundle()
                // Throws if mVrGoodsDetaislBean is not yet assigned or its shop has no
                // shopUniqueId. A null tagId becomes the text "null" in labelId.
                bundle.putString("shopUniqueId", mVrGoodsDetaislBean.shopInfo?.shopUniqueId!!)
                bundle.putString("labelId", mVrGoodsDetaislBean.goodsInfo?.tagId.toString() + "")
                bundle.putInt("type", 2)
                bundle.putBoolean("isShowSendCard", true)
                IMManager.askShopDetail(
                    this, mVrGoodsDetaislBean.shopInfo?.shopUniqueId!!, 2, bundle,
                    true
                )

                BuryPointUtils.trackClick(
                    this,
                    "店铺页/商品详情页/咨询折扣",
                    "9160",
                    mVrGoodsDetaislBean.goodsInfo?.tagId.toString() + "",
                    goodsName2, shopUniqueId
                )
            }

            1 -> {
                // collected2 picks the request: confirmCode 4005 when true, updateCode 4006
                // otherwise. A null goodsId2 is sent as 0.
                if (collected2) {
                    presenter.confirmCode(
                        4005,
                        goodsId2 ?: 0
                    )
                } else {
                    presenter.updateCode(
                        4006,
                        goodsId2 ?: 0
                    )
                }
            }

            2 -> {
                val intent2 = Intent(this, PayOrderActivity::class.java)
                // Unlike action 1, a null goodsId2 gives the text "null" here, not "0".
                intent2.putExtra("labelId", goodsId2.toString() + "")
                intent2.putExtra("shopUniqueId", shopUniqueId)
                intent2.putExtra("goodsId", goodsId.toString() + "")
                startActivity(intent2)
            }

            3 -> {
                // The branch depends on the visible label text, so changing the wording of
                // vrGoodsSeekTV turns consulting into sharing.
                if (findViewById<TextView>(R.id.vrGoodsSeekTV).text == "咨询详情") {

                    val mbundle = Bundle()
                    mbundle.putString("shopUniqueId", mVrGoodsDetaislBean.shopInfo?.shopUniqueId!!)
                    mbundle.putString("labelId", mVrGoodsDetaislBean.goodsInfo?.tagId.toString() + "")
                    mbundle.putInt("type", 1)
                    mbundle.putBoolean("isShowSendCard", true)

                    IMManager.askShopDetail(
                        this, mVrGoodsDetaislBean.shopInfo?.shopUniqueId!!, 1, mbundle,
                        true
                    )

                    BuryPointUtils.trackClick(
                        this,
                        "店铺页/商品详情页/咨询详情",
                        "9161",
                        mVrGoodsDetaislBean.goodsInfo?.tagId.toString() + "",
                        goodsName2, shopUniqueId
                    )

                } else {
                    //分享
                    showGoodsSharePoster(mVrGoodsDetaislBean.goodsInfo?.tagId ?: 0)
                }
            }
        }
    }


    //设置分享回调并弹出分享弹窗
    fun showShareDialog(shopUniqueId: String?, shopName: String?, desc: String?, cover: String?) {
        // Does nothing when posterShareDialog2 is null. The listener is attached before show, so
        // every share callback uses this call's arguments.
        posterShareDialog2?.setShareListener(object :PosterShareDialog.OnShareListener{
            override fun onShareMake() {
            }
            override fun onShareWeiXin() {
                //吊起微信小程序
                val webUrl = SkipToVrWebUtil.getVrUrl(shopUniqueId ?: "","","")
                // A user id of -1 adds no sid/tid. For uid 42 and shopUniqueId "abc" the path is
                // "/pages/vr_view/main?shopUniqueId=abc&sid=42&tid=42&nowTakelook=1".
                val userId = if (BaseManager.userUId == -1) "" else "&sid=${BaseManager.userUId}&tid=${BaseManager.userUId}"
                val path: String = "/pages/vr_view/main?shopUniqueId=${shopUniqueId}$userId&nowTakelook=1"
                val wxUtils = WXUtils(this@WebActivity)
                wxUtils.shareMiniProgramByUrl(this@WebActivity, webUrl, cover ?: "",
                    "3D实景展示，手机逛遍家居卖场！", desc, path)
                SharePoint.shareP(shopUniqueId,null,true)
            }



            override fun onShareIM() {
                // With a token the take-look chat opens at once; otherwise action 10 is recorded
                // with setSelectedIndex before showCancelDialog.
                if (BaseManager.hasToken()) {
                    dispatchAction(10,null)
                } else {
                    setSelectedIndex(10)
                    showCancelDialog()
                }
            }


        })
        posterShareDialog2?.show()

    }

    /**
     * A non-zero id always wins: shopId is sent only when id is 0. Both forms use REQUEST_CODE_4.
     */
    private fun requestGoodsOrShopDetail(id: Int,shopId:String?) {
        if(id != 0){
            val json = JsonObject()
            json.addProperty("goodsId", id)
            presenter.sendJson(REQUEST_CODE_4, json)
        }else{
            val json = JsonObject()
            json.addProperty("shopUniqueId", shopId)
            presenter.sendJson(REQUEST_CODE_4, json)
        }

    }

    internal inner class LoginOutBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            //登出广播
            when (intent?.action) {
                "account_login_out_msg" -> {
                    MyLogger.logErrorWithTag("VrBridges", "LoginOutBroadcastReceiver:${intent?.action}")
                    val loginJson = JSONObject()
                    loginJson.put("code", "200")
                    // Produces javascript:_app_callback('vrPageLogout','{"code":"200"}'), with
                    // code as a string. webView must already be initialised when the broadcast
                    // arrives.
                    val psTest = "javascript:_app_callback('vrPageLogout','" + loginJson + "')"
                    webView.loadUrl(psTest)
                }
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_web

    /**
     * Poster data either arrives with both beans possibly null, or fails with no details.
     */
    interface OnRequestPosterListener{
        fun onPosterDataLoaded(shopInfo: ShopInfoBean?, goodsInfo: GoodsInfoBean?)
        fun onPosterDataFailed()
    }


}
