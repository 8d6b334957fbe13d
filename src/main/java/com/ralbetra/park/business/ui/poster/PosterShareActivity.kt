/*
 * Builds a share card in one of three modes (calling card, shop or goods), picked by an integer
 * intent extra. Each mode has its own caption array and its own share arguments. On start,
 * initView asks the presenter for shop or goods data. The presenter answers through setShopData or
 * setGoodsData, which store the bean, build the title prefix and fill the card's text and images.
 * The cycle button and the three share actions all read the same cIndex, so a share carries the
 * caption shown on screen. Until the callback arrives, shopInfo, goodsInfo and title are still
 * empty.
 */
package com.ralbetra.park.business.ui.poster

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.utils.BitmapUtils
import com.ralbetra.park.business.utils.SharePoint
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.tools.WXUtils
import kotlinx.android.synthetic.main.business_activity_calling_card_share.*

/**
 * @des 定制名片、店铺、商品分享卡片页面
 */
class PosterShareActivity : BaseIMActivity<PosterSharePresenter>(), PosterShareContract.IPosterShareView {
    // Counts taps on the cycle button and is never reset. Each use takes it modulo the active
    // array's size. With the three calling-card lines, four taps give 4 % 3 = 1, which selects the
    // second line.
    private var cIndex = 0
    // Set only by setShopData; null before the presenter answers, so shares sent earlier get an
    // empty shop id and no thumbnail.
    private var shopInfo: ShopInfoBean? = null
    // Set only by setGoodsData; stays null in the calling-card and shop modes.
    private var goodsInfo: GoodsInfoBean? = null
    // Holds one of the TYPE_ constants from the companion. It defaults to TYPE_CALLING_CARD (0)
    // when the extra is absent.
    private var type = 0
    private val showTextCalling = arrayOf("这是我的名片，请惠存～", "360°手机逛店，来我的店里看看吧～", "服务永不止步，真诚为您而来！")
    // The array is val but its slots are rewritten. setShopData overwrites both slots, and slot 1
    // is empty until then. Calling-card shares also take their description from this array.
    private val showTextShop = arrayOf("开启360°手机逛店之旅～", "")
    // Slot 1 is filled by setGoodsData; slot 0 keeps its fixed line.
    private val showTextGoods = arrayOf("手机实景逛店，来看看我喜欢的那一款吧！", "")
    // Prefix placed before every name line and share title. It stays empty until a data callback
    // builds it.
    private var title = ""

    override fun getLayoutId(): Int {
        return R.layout.business_activity_calling_card_share
    }

    override fun registerPresenter(): Class<PosterSharePresenter> {
        return PosterSharePresenter::class.java
    }

    // Reads the mode, sets the title bar and starts the data request. Calling-card and goods modes
    // show slot 0 of their fixed captions at once. Shop mode waits for setShopData, because its
    // captions depend on the loaded shop. A type value outside the three constants matches no
    // branch, so nothing is requested.
    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        common_bar.setOnBackListener(object :NativeTitleBar.OnBackClickListener{
            override fun onBackClick(view: View) {
                finish()
            }

        })

        type = intent.getIntExtra(TYPE_KEY, 0)
        when (type) {
            TYPE_CALLING_CARD -> {
                common_bar.setTitle("定制名片分享卡片")
                // The shop id is null when the activity was started with the type-only
                // startActivity overload.
                presenter.getShopInfo(intent.getStringExtra(POSTER_SHARE_SHOP_ID))
                ccShareShopMsgTV.text = showTextCalling[0]
                ccShareShopMsg2TV.text = showTextCalling[0]
                ccShareShowTV.text = showTextCalling[0]

                // Calling cards offer no copy-link action, so the link button and its divider are
                // hidden.
                screenShotUrlTV.visibility = View.GONE
                screenShotUrlTVLine.visibility = View.GONE
            }
            TYPE_SHOP -> {
                common_bar.setTitle("定制店铺分享卡片")
                presenter.getShopInfo(intent.getStringExtra(POSTER_SHARE_SHOP_ID))
            }
            TYPE_GOODS -> {
                common_bar.setTitle("定制商品分享卡片")
                presenter.getGoodsInfo(intent.getStringExtra(POSTER_SHARE_GOODS_ID))
                ccShareShopMsgTV.text = showTextGoods[0]
                ccShareShopMsg2TV.text = showTextGoods[0]
                ccShareShowTV.text = showTextGoods[0]
            }
        }
    }

    // Dispatches on the clicked view's id. The cycle button changes captions and the other ids
    // share or copy the card. Text is built from the current cIndex at click time.
    fun onCallingCardShareClick(view: View) {
        when (view.id) {
            R.id.ccShareShowBtnTV -> {
                // Incremented before indexing, so the first tap moves from slot 0 (set at load) to
                // slot 1.
                cIndex++
                when (type) {
                    TYPE_CALLING_CARD -> {
                        ccShareShopMsgTV.text = showTextCalling[cIndex % showTextCalling.size]
                        ccShareShopMsg2TV.text = showTextCalling[cIndex % showTextCalling.size]
                        ccShareShowTV.text = showTextCalling[cIndex % showTextCalling.size]
                        // Name lines join title and caption. With title "[Shop]" and caption X,
                        // the line reads "[Shop]X".
                        ccShareShopNameTV.text = title + showTextCalling[cIndex % showTextCalling.size]
                        ccShareShopName2TV.text = title + showTextCalling[cIndex % showTextCalling.size]
                    }
                    TYPE_SHOP -> {
                        ccShareShopMsgTV.text = showTextShop[cIndex % showTextShop.size]
                        ccShareShopMsg2TV.text = showTextShop[cIndex % showTextShop.size]
                        ccShareShowTV.text = showTextShop[cIndex % showTextShop.size]
                        ccShareShopNameTV.text = title + showTextShop[cIndex % showTextShop.size]
                        ccShareShopName2TV.text = title + showTextShop[cIndex % showTextShop.size]
                    }
                    TYPE_GOODS -> {
                        ccShareShopMsgTV.text = showTextGoods[cIndex % showTextGoods.size]
                        ccShareShopMsg2TV.text = showTextGoods[cIndex % showTextGoods.size]
                        ccShareShowTV.text = showTextGoods[cIndex % showTextGoods.size]
                        ccShareShopNameTV.text = title + showTextGoods[cIndex % showTextGoods.size]
                        ccShareShopName2TV.text = title + showTextGoods[cIndex % showTextGoods.size]
                    }
                }
            }
            R.id.screenShotWechatTV -> {
                // When the user id converts to -1, the mini-program path gets no extra query.
                // Otherwise both sid and tid are appended with the same user id.
                val sid = if (BaseManager.userUId.toInt() == -1) ""
                else "&sid=" + BaseManager.userUId + "&tid=" + BaseManager.userUId
                when (type) {
                    TYPE_CALLING_CARD -> {
                        // The title uses the calling-card caption at cIndex % 3, while the
                        // description uses showTextShop at cIndex % 2. At cIndex = 2 these are
                        // calling slot 2 and shop slot 0.
                        WXUtils(this).shareMiniProgramByUrl(this,
                                SkipToVrWebUtil.getVrUrl(shopInfo?.modelInfo?.shopUniqueId
                                        ?: "", "", ""),
                                title + showTextCalling[cIndex % showTextCalling.size],
                                showTextShop[cIndex % showTextShop.size],
                                if (shopInfo?.orientationList != null && shopInfo?.orientationList!!.isNotEmpty()) shopInfo?.orientationList!![0]?.imgUrl else "",
                                "/pages/vr_view/main?shopUniqueId=${shopInfo?.modelInfo?.shopUniqueId}$sid")
                    }
                    TYPE_SHOP -> {
                        // The share is recorded through SharePoint in shop and goods modes only;
                        // the calling-card branch skips this call.
                        SharePoint.shareP(shopInfo?.modelInfo?.shopUniqueId, null, true)
                        WXUtils(this).shareMiniProgramByUrl(this,
                                SkipToVrWebUtil.getVrUrl(shopInfo?.modelInfo?.shopUniqueId
                                ?: "", "", ""),
                                title + showTextShop[cIndex % showTextShop.size],
                                showTextShop[cIndex % showTextShop.size],
                                if (shopInfo?.orientationList != null && shopInfo?.orientationList!!.isNotEmpty()) shopInfo?.orientationList!![0]?.imgUrl else "",
                                "/pages/vr_view/main?shopUniqueId=${shopInfo?.modelInfo?.shopUniqueId}$sid")
                    }
                    TYPE_GOODS -> {
                        // The goods id goes both to SharePoint and, as its string form, to
                        // getVrUrl and the labelId query parameter.
                        SharePoint.shareP(goodsInfo?.tagInfo?.shopUniqueId, goodsInfo?.tagInfo?.id, true)
                        WXUtils(this).shareMiniProgramByUrl(this,
                                SkipToVrWebUtil.getVrUrl(goodsInfo?.tagInfo?.shopUniqueId
                                        ?: "",
                                        goodsInfo?.tagInfo?.id.toString(),
                                        ""),
                                title + showTextGoods[cIndex % showTextGoods.size],
                                showTextGoods[cIndex % showTextGoods.size],
                                goodsInfo?.tagInfo?.tagImgUrl,
                                "/pages/vr_view/main?shopUniqueId=${goodsInfo?.tagInfo?.shopUniqueId }&labelId=${goodsInfo?.tagInfo?.id}$sid")
                    }
                }
            }
            // Webpage shares pass the constant 2 as their second argument. No branch appends the
            // sid/tid suffix, and the goods branch passes an empty path.
            R.id.screenShotWechatLifeTV -> {
                when (type) {
                    TYPE_CALLING_CARD -> {
                        WXUtils(this).shareWebpageByUrl(this,
                                2,
                                SkipToVrWebUtil.getVrUrl(shopInfo?.modelInfo?.shopUniqueId
                                        ?: "", "", ""),
                                title + showTextCalling[cIndex % showTextCalling.size],
                                showTextShop[cIndex % showTextShop.size],
                                if (shopInfo?.orientationList != null && shopInfo?.orientationList!!.isNotEmpty()) shopInfo?.orientationList!![0]?.imgUrl else "",
                                "/pages/vr_view/main?shopUniqueId=${shopInfo?.modelInfo?.shopUniqueId}")
                    }
                    TYPE_SHOP -> {
                        SharePoint.shareP(shopInfo?.modelInfo?.shopUniqueId, null, true)
                        WXUtils(this).shareWebpageByUrl(this,
                                2,
                                SkipToVrWebUtil.getVrUrl(shopInfo?.modelInfo?.shopUniqueId
                                        ?: "", "", ""),
                                title + showTextShop[cIndex % showTextShop.size],
                                showTextShop[cIndex % showTextShop.size],
                                if (shopInfo?.orientationList != null && shopInfo?.orientationList!!.isNotEmpty()) shopInfo?.orientationList!![0]?.imgUrl else "",
                                "/pages/vr_view/main?shopUniqueId=${shopInfo?.modelInfo?.shopUniqueId}")
                    }
                    TYPE_GOODS -> {
                        SharePoint.shareP(goodsInfo?.tagInfo?.shopUniqueId, goodsInfo?.tagInfo?.id, true)
                        WXUtils(this).shareWebpageByUrl(this,
                                2,
                                SkipToVrWebUtil.getVrUrl(goodsInfo?.tagInfo?.shopUniqueId
                                        ?: "", goodsInfo?.tagInfo?.id.toString(), ""),
                                title + showTextGoods[cIndex % showTextGoods.size],
                                showTextGoods[cIndex % showTextGoods.size],
                                goodsInfo?.tagInfo?.tagImgUrl,
                                "")
                    }
                }
            }
            // Copies the same VR URL the shares use; calling-card and shop modes share one branch.
            // Copying is skipped when getVrUrl returns an empty string.
            R.id.screenShotUrlTV -> {
                var url = ""
                when (type) {
                    TYPE_CALLING_CARD, TYPE_SHOP -> url = SkipToVrWebUtil.getVrUrl(shopInfo?.modelInfo?.shopUniqueId
                            ?: "", "", "")
                    TYPE_GOODS -> url = SkipToVrWebUtil.getVrUrl(goodsInfo?.tagInfo?.shopUniqueId
                            ?: "",
                            goodsInfo?.tagInfo?.id.toString(), "")
                }
                if (!TextUtils.isEmpty(url)) {
                    BitmapUtils.copyUrl(this, url)
                }
            }
        }
    }

    // Presenter callback for calling-card and shop modes. It rewrites both shop caption slots,
    // shows slot 0 on the three message views and stores the bean for later shares. It loads the
    // avatar into both header images. Only when orientationList is non-empty does it load the
    // first orientation image into both message images, with placeholders for failed loads.
    override fun setShopData(data: ShopInfoBean) {
        // Built from the logged-in user's name and the shop name. A null shop name appears as the
        // text "null" through string concatenation.
        showTextShop[0] = BaseManager.userName + "邀请您3D实景逛" + data.modelInfo?.shopName
        showTextShop[1] = "开启360°手机逛店之旅～"
        ccShareShopMsgTV.text = showTextShop[0]
        ccShareShopMsg2TV.text = showTextShop[0]
        ccShareShowTV.text = showTextShop[0]
        this.shopInfo = data
        GlideImageLoader().loadCenterCrop(this, data.avatarUrl, ccShareHeardIv, R.mipmap.business_my_head)
        GlideImageLoader().loadCenterCrop(this, data.avatarUrl, ccShareHeard2Iv, R.mipmap.business_my_head)
        data.orientationList?.let {
            if (it.isNotEmpty()) {
                GlideImageLoader().loadCenterCrop(this, it[0]?.imgUrl, ccShareMsgImgTV, R.mipmap.business_mrt_list_shop)
                GlideImageLoader().loadCenterCrop(this, it[0]?.imgUrl, ccShareMsgImg2TV, R.mipmap.business_mrt_list_shop)
            }
        }
        ccShareNameTV.text = data.guideName
        // Goods mode never reaches this method, so only these two title shapes exist for shop
        // data.
        when (type) {
            TYPE_CALLING_CARD -> {
                // For guide "A" in shop "B" this gives "A-[B]".
                title = data.guideName + "-[" + data.modelInfo?.shopName + "]"
                ccShareShopNameTV.text = title + showTextCalling[0]
                ccShareShopName2TV.text = title + showTextCalling[0]
            }
            TYPE_SHOP -> {
                title = "[" + data.modelInfo?.shopName + "]"
                ccShareShopNameTV.text = title + showTextShop[0]
                ccShareShopName2TV.text = title + showTextShop[0]
            }
        }
    }

    // Presenter callback for goods mode. Only slot 1 of the goods captions changes, so the cycle
    // alternates between the fixed line and "<user>推荐<goods name>". The avatar and the goods image
    // are each loaded into both card copies.
    override fun setGoodsData(data: GoodsInfoBean) {
        showTextGoods[1] = BaseManager.userName + "推荐" + data.tagInfo?.goodsInfo?.goodsName
        this.goodsInfo = data
        GlideImageLoader().loadCenterCrop(this, data.avatarUrl, ccShareHeardIv, R.mipmap.business_my_head)
        GlideImageLoader().loadCenterCrop(this, data.avatarUrl, ccShareHeard2Iv, R.mipmap.business_my_head)
        GlideImageLoader().loadCenterCrop(this, data.tagInfo?.tagImgUrl, ccShareMsgImgTV, R.mipmap.business_mrt_list_shop)
        GlideImageLoader().loadCenterCrop(this, data.tagInfo?.tagImgUrl, ccShareMsgImg2TV, R.mipmap.business_mrt_list_shop)
        ccShareNameTV.text = data.guideName
        // For goods "G" the prefix is "[G]".
        title = "[" + data.tagInfo?.goodsInfo?.goodsName + "]"
        ccShareShopNameTV.text = title + showTextGoods[0]
        ccShareShopName2TV.text = title + showTextGoods[0]
    }

    // Shows the presenter's error message through ToastUtil's showSuccessToast.
    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, this);
    }

    companion object {
        /**
         * Adds no id extra, so initView passes a null id to the presenter.
         */
        fun startActivity(context: Context, type: Int) {
            val gotoShopIntent = Intent(context, PosterShareActivity::class.java)
            gotoShopIntent.putExtra(TYPE_KEY, type)
            context.startActivity(gotoShopIntent)
        }

        /**
         * The id goes under POSTER_SHARE_SHOP_ID, which initView reads in calling-card and shop
         * modes.
         */
        fun startActivity(context: Context, type: Int, shopUniqueId: String) {
            val gotoShopIntent = Intent(context, PosterShareActivity::class.java)
            gotoShopIntent.putExtra(TYPE_KEY, type)
            gotoShopIntent.putExtra(POSTER_SHARE_SHOP_ID, shopUniqueId)
            context.startActivity(gotoShopIntent)
        }

        /**
         * The id goes under POSTER_SHARE_GOODS_ID, which only TYPE_GOODS reads. The type argument
         * is still passed through unchanged.
         */
        fun startActivityForGoods(context: Context, type: Int, goodsId: String) {
            val gotoShopIntent = Intent(context, PosterShareActivity::class.java)
            gotoShopIntent.putExtra(TYPE_KEY, type)
            gotoShopIntent.putExtra(POSTER_SHARE_GOODS_ID, goodsId)
            context.startActivity(gotoShopIntent)
        }

        /**
         * Intent keys and mode values. The mode values must match the branches in initView, the
         * click handler and setShopData.
         */
        const val TYPE_KEY = "typeKey"
        const val TYPE_CALLING_CARD = 0
        const val TYPE_SHOP = 1
        const val TYPE_GOODS = 2
        const val POSTER_SHARE_SHOP_ID = "posterShareShopId"
        const val POSTER_SHARE_GOODS_ID = "posterShareGoodsId"
    }
}
