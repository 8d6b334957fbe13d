/*
 * Builds a share poster of one of three kinds (business card, shop or goods) and shares it to
 * WeChat as a mini program or to the timeline as a web page. newInstance stores the kind in the
 * arguments, onCreate reads it back, and initView keeps the root view and wires three click
 * handlers. setShopData and setGoodsData fill the poster views and store shopInfo, goodsInfo,
 * title and the first caption, all of which the handlers later read together with cIndex. Both
 * setters go through mView, so they must run after initView.
 */
package com.ralbetra.park.business.ui.poster

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.BaseLazyLoadFragment
import com.ralbetra.park.business.utils.SharePoint
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.tools.WXUtils

class PosterShareFragment : BaseLazyLoadFragment<PosterSharePresenter>(), PosterShareContract.IPosterShareView {
    /**
     * Stays the business-card kind when the fragment has no arguments.
     */
    private var type: Int = TYPE_CALLING_CARD
    /**
     * Counts caption-button taps, and every caption lookup takes it modulo the array size: for the
     * card kind, after four taps 4 % 3 = 1 picks the second caption. The share handlers use the
     * same index, so they send the caption currently shown.
     */
    private var cIndex: Int =0;

    companion object {

        const val POSTER_TYPE_KEY = "posterType"
        //海报类型有，商务名片 门店 商品 三种
        const val TYPE_CALLING_CARD = 0;//商务名片
        const val TYPE_SHOP = 1;//门店
        const val TYPE_GOODS = 2;//商品

        /**
         * Puts the kind into the fragment arguments rather than a field, so onCreate can read it
         * back after Android recreates the fragment.
         */
        fun newInstance(type: Int): PosterShareFragment {
            var fragment = PosterShareFragment()
            var bundle = Bundle()
            bundle.putInt(POSTER_TYPE_KEY, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Three fixed captions for the business-card poster.
     */
    private val showTextCalling = arrayOf("这是我的名片，请惠存～", "360°手机逛店，来我的店里看看吧～", "服务永不止步，真诚为您而来！")
    /**
     * The first slot starts empty and is replaced by setShopData with the user name and shop name;
     * the second slot is rewritten there to the same fixed text.
     */
    private val showTextShop = arrayOf("开启360°手机逛店之旅～", "")

    private var goodsInfo: GoodsInfoBean? = null
    private var shopInfo: ShopInfoBean? = null
    /**
     * The first slot starts empty until setGoodsData writes the recommendation text into it.
     */
    private val showTextGoods = arrayOf("", "手机实景逛店，来看看我喜欢的那一款吧！")
    /**
     * Prefix shown before each caption in the name views and share titles; it stays empty until
     * shop or goods data arrives.
     */
    private var title: String = ""
    override fun getLayoutId(): Int {
        return R.layout.business_fragment_poster_share
    }

    override fun registerPresenter(): Class<PosterSharePresenter> {
        return PosterSharePresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the kind keeps its default.
        var bundle = arguments
        bundle?.let {
            type = it.getInt(POSTER_TYPE_KEY)
        }
    }

    /**
     * Assigned in initView; any setter that runs before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mView: View

    override fun initView(view: View) {
        super.initView(view)
        mView = view;
        // Only the card kind gets captions before data arrives, because the shop and goods first
        // captions are still empty at this point.
        when (type) {
            TYPE_CALLING_CARD -> {
                view.findViewById<TextView>(R.id.ccShareShopMsgTV).text = showTextCalling[0]
                view.findViewById<TextView>(R.id.ccShareShopMsg2TV).text = showTextCalling[0]
                view.findViewById<TextView>(R.id.ccShareShowTV).text = showTextCalling[0]
            }
            TYPE_SHOP -> {
            }
            TYPE_GOODS -> {
            }
        }
        // Each tap advances cIndex and rewrites three message views and both name views from the
        // kind's array. For the shop kind the caption alternates between slot 1 and slot 0, since
        // that array has two entries.
        view.findViewById<TextView>(R.id.ccShareShowBtnTV).setOnClickListener(View.OnClickListener {
            cIndex++;
            when (type) {
                TYPE_CALLING_CARD -> {
                    view.findViewById<TextView>(R.id.ccShareShopMsgTV).text = showTextCalling[cIndex % showTextCalling.size]
                    view.findViewById<TextView>(R.id.ccShareShopMsg2TV).text = showTextCalling[cIndex % showTextCalling.size]
                    view.findViewById<TextView>(R.id.ccShareShowTV).text = showTextCalling[cIndex % showTextCalling.size]
                    view.findViewById<TextView>(R.id.ccShareShopNameTV).text = title + showTextCalling[cIndex % showTextCalling.size]
                    view.findViewById<TextView>(R.id.ccShareShopName2TV).text = title + showTextCalling[cIndex % showTextCalling.size]
                }
                TYPE_SHOP -> {
                    view.findViewById<TextView>(R.id.ccShareShopMsgTV).text = showTextShop[cIndex % showTextShop.size]
                    view.findViewById<TextView>(R.id.ccShareShopMsg2TV).text = showTextShop[cIndex % showTextShop.size]
                    view.findViewById<TextView>(R.id.ccShareShowTV).text = showTextShop[cIndex % showTextShop.size]
                    view.findViewById<TextView>(R.id.ccShareShopNameTV).text = title + showTextShop[cIndex % showTextShop.size]
                    view.findViewById<TextView>(R.id.ccShareShopName2TV).text = title + showTextShop[cIndex % showTextShop.size]
                }
                TYPE_GOODS -> {
                    view.findViewById<TextView>(R.id.ccShareShopMsgTV).text = showTextGoods[cIndex % showTextGoods.size]
                    view.findViewById<TextView>(R.id.ccShareShopMsg2TV).text = showTextGoods[cIndex % showTextGoods.size]
                    view.findViewById<TextView>(R.id.ccShareShowTV).text = showTextGoods[cIndex % showTextGoods.size]
                    view.findViewById<TextView>(R.id.ccShareShopNameTV).text = title + showTextGoods[cIndex % showTextGoods.size]
                    view.findViewById<TextView>(R.id.ccShareShopName2TV).text = title + showTextGoods[cIndex % showTextGoods.size]
                }
            }
        })
        // A user id of -1 gives an empty suffix; any other id is appended as both sid and tid to
        // the mini-program path.
        view.findViewById<TextView>(R.id.screenShotWechatTV).setOnClickListener(View.OnClickListener {
            val userInfo: String
            if (BaseManager.userUId == -1) {
                userInfo=""
            }else{
                userInfo = "&sid=" + BaseManager.userUId + "&tid=" + BaseManager.userUId
            }
            when (type) {
                TYPE_CALLING_CARD -> {
                    // An empty shop id is passed when the shop data has not loaded yet.
                    var url = SkipToVrWebUtil.getVrUrl(shopInfo?.modelInfo?.shopUniqueId ?: "", "", "");
                    // The description comes from the shop array here too. The cover image is the
                    // first orientation image, or an empty string when the list is null or empty.
                    WXUtils(activity!!).shareMiniProgramByUrl(activity!!, url, title + showTextCalling[cIndex % showTextCalling.size], showTextShop[cIndex % showTextShop.size],
                            shopInfo?.orientationList.let { if (it != null && it.isNotEmpty()) it[0]?.imgUrl else "" }, "/pages/vr_view/main?shopUniqueId=" + shopInfo?.modelInfo?.shopUniqueId + userInfo);
                }
                TYPE_SHOP -> {

                    // Shop and goods shares first call SharePoint.shareP with their ids; the card
                    // branch makes no such call.
                    SharePoint.shareP(shopInfo?.modelInfo?.shopUniqueId, null, true)

                    var url = SkipToVrWebUtil.getVrUrl(shopInfo?.modelInfo?.shopUniqueId ?: "", "", "");
                    WXUtils(activity!!).shareMiniProgramByUrl(activity!!, url, title + showTextShop[cIndex % showTextShop.size], showTextShop[cIndex % showTextShop.size],
                            shopInfo?.orientationList.let { if (it != null && it.isNotEmpty()) it[0]?.imgUrl else "" }, "/pages/vr_view/main?shopUniqueId=" + shopInfo?.modelInfo?.shopUniqueId + userInfo);
                }
                TYPE_GOODS -> {

                    SharePoint.shareP(goodsInfo?.tagInfo?.shopUniqueId,goodsInfo?.tagInfo?.id,true)

                    // The tag id is turned into a string, so a missing tag gives the text "null".
                    var url = SkipToVrWebUtil.getVrUrl(goodsInfo?.tagInfo?.shopUniqueId ?: "", goodsInfo?.tagInfo?.id.toString() + "", "");
                    // The goods share uses the tag image as cover, and its path carries labelId as
                    // well as shopUniqueId.
                    WXUtils(activity!!).shareMiniProgramByUrl(activity!!, url, title + showTextGoods[cIndex % showTextGoods.size], showTextGoods[cIndex % showTextGoods.size],
                            goodsInfo?.tagInfo?.tagImgUrl, "/pages/vr_view/main?shopUniqueId=" + goodsInfo?.tagInfo?.shopUniqueId + "&labelId=" + goodsInfo?.tagInfo?.id+userInfo);
                }
            }
        })
        // Shares to the timeline through shareWebpageByUrl with the fixed argument 2. These paths
        // carry no user id suffix, and the goods branch passes an empty path.
        view.findViewById<TextView>(R.id.screenShotWechatLifeTV).setOnClickListener(View.OnClickListener {
            when (type) {
                TYPE_CALLING_CARD -> {
                    var url = SkipToVrWebUtil.getVrUrl(shopInfo?.modelInfo?.shopUniqueId ?: "", "", "");
                    WXUtils(activity!!).shareWebpageByUrl(activity!!, 2, url, title + showTextCalling[cIndex % showTextCalling.size], showTextShop[cIndex % showTextShop.size],
                            shopInfo?.orientationList.let { if (it != null && it.isNotEmpty()) it[0]?.imgUrl else "" }, "/pages/vr_view/main?shopUniqueId=" + shopInfo?.modelInfo?.shopUniqueId);
                }
                TYPE_SHOP -> {

                    SharePoint.shareP(shopInfo?.modelInfo?.shopUniqueId, null, true)

                    var url = SkipToVrWebUtil.getVrUrl(shopInfo?.modelInfo?.shopUniqueId ?: "", "", "");
                    WXUtils(activity!!).shareWebpageByUrl(activity!!, 2, url, title + showTextShop[cIndex % showTextShop.size], showTextShop[cIndex % showTextShop.size],
                            shopInfo?.orientationList.let { if (it != null && it.isNotEmpty()) it[0]?.imgUrl else "" } , "/pages/vr_view/main?shopUniqueId=" + shopInfo?.modelInfo?.shopUniqueId);
                }
                TYPE_GOODS -> {

                    SharePoint.shareP(goodsInfo?.tagInfo?.shopUniqueId,goodsInfo?.tagInfo?.id,true)

                    var url = SkipToVrWebUtil.getVrUrl(goodsInfo?.tagInfo?.shopUniqueId ?: "", goodsInfo?.tagInfo?.id.toString() + "", "");
                    WXUtils(activity!!).shareWebpageByUrl(activity!!, 2, url, title + showTextGoods[cIndex % showTextGoods.size], showTextGoods[cIndex % showTextGoods.size],
                            goodsInfo?.tagInfo?.tagImgUrl, "");
                }
            }
        })
    }

    override fun showErrorView(msg: String?) {
        // Shows the presenter's message through ToastUtil.showSuccessToast; it throws if the
        // fragment is no longer attached to an activity.
        ToastUtil.showSuccessToast(msg, activity!!)
    }

    /**
     * Fills both poster variants from shop data whatever the kind, then sets the title by kind;
     * the goods kind leaves the title unchanged here.
     */
    override fun setShopData(data: ShopInfoBean) {
        // Kotlin string concatenation writes a null shop name as "null" in this caption.
        showTextShop[0] = BaseManager.userName + "邀请您3D实景逛" + data.modelInfo?.shopName
        showTextShop[1] = "开启360°手机逛店之旅～"
        this.mView.findViewById<TextView>(R.id.ccShareShopMsgTV).text = showTextShop[0]
        this.mView.findViewById<TextView>(R.id.ccShareShopMsg2TV).text = showTextShop[0]
        this.mView.findViewById<TextView>(R.id.ccShareShowTV).text = showTextShop[0]
        // Stored so the share handlers can read the shop id and cover image.
        this.shopInfo = data
        GlideImageLoader().loadCenterCrop(activity!!, data.avatarUrl, this.mView.findViewById<ImageView>(R.id.ccShareHeardIv), R.mipmap.business_my_head)
        GlideImageLoader().loadCenterCrop(activity!!, data.avatarUrl, this.mView.findViewById<ImageView>(R.id.ccShareHeard2Iv), R.mipmap.business_my_head)
        // When the list is null or empty, both message images keep their current content.
        data.orientationList?.let {
            if(it.isNotEmpty()){
                GlideImageLoader().loadCenterCrop(activity!!, it[0]?.imgUrl, this.mView.findViewById<ImageView>(R.id.ccShareMsgImgTV), R.mipmap.business_mrt_list_shop)
                GlideImageLoader().loadCenterCrop(activity!!, it[0]?.imgUrl, this.mView.findViewById<ImageView>(R.id.ccShareMsgImg2TV), R.mipmap.business_mrt_list_shop)
            }
        }
        this.mView.findViewById<TextView>(R.id.ccShareNameTV).text = data.guideName
        when (type) {
            TYPE_CALLING_CARD -> {
                // For example, guide "Li" and shop "A" give the title "Li-[A]", which is followed
                // by the first card caption.
                title = data.guideName + "-[" + data.modelInfo?.shopName + "]"
                this.mView.findViewById<TextView>(R.id.ccShareShopNameTV).text = title + showTextCalling[0]
                this.mView.findViewById<TextView>(R.id.ccShareShopName2TV).text = title + showTextCalling[0]
            }
            TYPE_SHOP -> {
                title = "[" + data.modelInfo?.shopName + "]"
                this.mView.findViewById<TextView>(R.id.ccShareShopNameTV).text = title + showTextShop[0]
                this.mView.findViewById<TextView>(R.id.ccShareShopName2TV).text = title + showTextShop[0]
            }
            TYPE_GOODS -> {
            }
        }
    }

    override fun setGoodsData(data: GoodsInfoBean) {
        // Slot 0 becomes user name + fixed phrase + goods name, and the share text reads this slot
        // when cIndex is even.
        showTextGoods[0] = BaseManager.userName + "推荐" + data.tagInfo?.goodsInfo?.goodsName
        showTextGoods[1] = "手机实景逛店，来看看我喜欢的那一款吧！"
        // Stored for the share handlers, which read the shop id, tag id and tag image from it.
        this.goodsInfo = data
        this.mView.findViewById<ImageView>(R.id.ccShareHeardIv).let {
            GlideImageLoader().loadCenterCrop(activity!!, data.avatarUrl, it, R.mipmap.business_my_head)
        }
        this.mView.findViewById<ImageView>(R.id.ccShareHeard2Iv).let {
            GlideImageLoader().loadCenterCrop(activity!!, data.avatarUrl, it, R.mipmap.business_my_head)
        }
        // Both message images show the tag image, with the shop placeholder as fallback.
        this.mView.findViewById<ImageView>(R.id.ccShareMsgImgTV).let {
            GlideImageLoader().loadCenterCrop(activity!!, data.tagInfo?.tagImgUrl, it, R.mipmap.business_mrt_list_shop)
        }
        this.mView.findViewById<ImageView>(R.id.ccShareMsgImg2TV).let {
            GlideImageLoader().loadCenterCrop(activity!!, data.tagInfo?.tagImgUrl, it, R.mipmap.business_mrt_list_shop)

        }
        this.mView.findViewById<TextView>(R.id.ccShareNameTV).text = data.guideName
        // Goods posters always use the bracketed goods name as title, without checking the kind.
        title = "[" + data.tagInfo?.goodsInfo?.goodsName + "]"
        this.mView.findViewById<TextView>(R.id.ccShareShopNameTV).text = title + showTextGoods[0]
        this.mView.findViewById<TextView>(R.id.ccShareShopName2TV).text = title + showTextGoods[0]
        this.mView.findViewById<TextView>(R.id.ccShareShowTV).text = showTextGoods[0]
    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
