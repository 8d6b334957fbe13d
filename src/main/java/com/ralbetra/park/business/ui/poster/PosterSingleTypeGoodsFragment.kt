/*
 * Renders a single-goods promotional poster and lets the host show or hide its optional parts. The
 * theme number comes from the arguments, and initWidget applies it to the layout. setData then
 * fills text and images from a GoodsInfoBean and records which optional fields had content. The
 * set*V toggles check those flags before changing visibility, so they only work properly after
 * setData has run. The poster container, callingCFShareCV, is both what the download icon saves
 * and what getPrintView returns.
 */
package com.ralbetra.park.business.ui.poster

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.frame.RootFragment
import com.ralbetra.park.business.utils.RoundTransform
import com.ralbetra.park.business.utils.TextChangeUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader

class PosterSingleTypeGoodsFragment : RootFragment() {

    /**
     * Defaults to 1, which is the layout's own colours, until the arguments bundle overwrites it.
     */
    private var type = 1

    override fun onArgumentsBundle(bundle: Bundle?) {
        super.onArgumentsBundle(bundle)
        bundle?.let {
            // Bundle.getInt returns 0 for a missing key, so a bundle without the key gives type 0.
            // initWidget sends 0 to its else branch, which looks the same as type 1.
            type = it.getInt(POSTER_GOODS_TYPE_KEY)
        }
    }

    override val layoutId: Int get() {
        return R.layout.business_fragment_poster_single_goods_1
    }

    /**
     * Assigned only in initWidget, and every setter and setData read it, so calling any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mView: View

    /**
     * These four flags are set by setData to whether the matching field was non-empty. They start
     * false, so a toggle called before data arrives is always rejected and its checkbox reverted.
     */
    private var isShopTypeNoNull = false
    private var isGoodsMoneyNoNull = false
    private var isGoodsDetailsNoNull = false
    private var isMyNameNoNull = false

    override fun initWidget(view: View) {
        super.initWidget(view)
        mView = view
        // The host must be PosterActivity, or this cast fails on click. The container passed here
        // is the same view getPrintView returns.
        view.findViewById<ImageView>(R.id.callingCFDownloadIV).setOnClickListener {
            (activity as PosterActivity).saveImage(view.findViewById<RelativeLayout>(R.id.callingCFShareCV))
        }

        // Types 2 and 3 apply the same changes and differ only in the poster background colour.
        // Both make the QR area transparent, turn every text white, swap the discount badge
        // background and show new_line. Any other value, including 1 and 0, leaves the layout
        // untouched.
        when (type) {
            POSTER_GOODS_TYPE_1 -> {
                //保持布局默认颜色

            }
            POSTER_GOODS_TYPE_2 -> {
                //橘红色背景
                view.findViewById<RelativeLayout>(R.id.callingCFShareCV).setBackgroundColor(Color.parseColor("#E79047"))
                view.findViewById<RelativeLayout>(R.id.qrCodeRL).setBackgroundColor(Color.TRANSPARENT)
                view.findViewById<TextView>(R.id.posterGoodsNameTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterShopNameTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterShopTypeTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterGoodsDiscountTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterGoodsMoneyTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterDiscountTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterDiscountTV).setBackgroundResource(R.mipmap.business_discount_bg2)
                view.findViewById<TextView>(R.id.posterGoodsDetailsTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterManNameTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFLabel1TV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFLabel2TV).setTextColor(Color.WHITE)
                view.findViewById<View>(R.id.new_line).visibility = View.VISIBLE
            }
            POSTER_GOODS_TYPE_3 -> {//蓝色背景
                view.findViewById<RelativeLayout>(R.id.callingCFShareCV).setBackgroundColor(Color.parseColor("#4F5D75"))
                view.findViewById<RelativeLayout>(R.id.qrCodeRL).setBackgroundColor(Color.TRANSPARENT)

                view.findViewById<TextView>(R.id.posterGoodsNameTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterShopNameTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterShopTypeTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterGoodsDiscountTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterGoodsMoneyTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterDiscountTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterDiscountTV).setBackgroundResource(R.mipmap.business_discount_bg2)
                view.findViewById<TextView>(R.id.posterGoodsDetailsTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.posterManNameTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFLabel1TV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFLabel2TV).setTextColor(Color.WHITE)
                view.findViewById<View>(R.id.new_line).visibility = View.VISIBLE
            }
            else -> {
                //保持布局默认颜色

            }
        }
    }


    /**
     * isV is the requested visibility from the checkbox. When setData found no shop category, the
     * request is refused: the checkbox state is flipped back to undo the user's tap, and a toast
     * explains why.
     */
    fun setShopTypeV(isV: Boolean, v: CheckBox) {
        if (isShopTypeNoNull)
            if (isV)
                mView.findViewById<TextView>(R.id.posterShopTypeTV).visibility = View.VISIBLE
            else
                mView.findViewById<TextView>(R.id.posterShopTypeTV).visibility = View.GONE
        else {
            // Example: the user checks the box, so isChecked becomes true, then this sets it back
            // to false, leaving box and hidden view in agreement.
            v.isChecked = !v.isChecked
            ToastUtil.showSuccessToast("暂无店铺分类", activity!!)
        }
    }

    /**
     * The discounted price, the original price and the discount badge are shown or hidden as one
     * group, guarded by the same refusal as setShopTypeV.
     */
    fun setGoodsMoneyV(isV: Boolean, v: CheckBox) {
        if (isGoodsMoneyNoNull)
            if (isV) {
                mView.findViewById<TextView>(R.id.posterGoodsDiscountTV).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.posterGoodsMoneyTV).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.posterDiscountTV).visibility = View.VISIBLE
            } else {
                mView.findViewById<TextView>(R.id.posterGoodsDiscountTV).visibility = View.GONE
                mView.findViewById<TextView>(R.id.posterGoodsMoneyTV).visibility = View.GONE
                mView.findViewById<TextView>(R.id.posterDiscountTV).visibility = View.GONE
            }
        else {
            v.isChecked = !v.isChecked
            ToastUtil.showSuccessToast("暂无商品金额", activity!!)
        }
    }

    /**
     * Unlike the other toggles there is no content flag here, so the badge can be shown even when
     * setData hid the price group for having no prices.
     */
    fun setDiscountV(isV: Boolean) {
        if (isV)
            mView.findViewById<TextView>(R.id.posterDiscountTV).visibility = View.VISIBLE
        else
            mView.findViewById<TextView>(R.id.posterDiscountTV).visibility = View.GONE
    }

    /**
     * Same refusal pattern as setShopTypeV, guarded by whether the goods description was
     * non-empty.
     */
    fun setGoodsDetailsV(isV: Boolean, v: CheckBox) {
        if (isGoodsDetailsNoNull)
            if (isV)
                mView.findViewById<TextView>(R.id.posterGoodsDetailsTV).visibility = View.VISIBLE
            else
                mView.findViewById<TextView>(R.id.posterGoodsDetailsTV).visibility = View.GONE
        else {
            v.isChecked = !v.isChecked
            ToastUtil.showSuccessToast("暂无商品简介", activity!!)
        }
    }

    fun setMyNameV(isV: Boolean, v: CheckBox) {
        if (isMyNameNoNull)
            if (isV)
                mView.findViewById<TextView>(R.id.posterManNameTV).visibility = View.VISIBLE
            else
                mView.findViewById<TextView>(R.id.posterManNameTV).visibility = View.GONE
        else {
            v.isChecked = !v.isChecked
            ToastUtil.showSuccessToast("暂无姓名", activity!!)
        }
    }

    /**
     * No guard here; the avatar view always gets an image because setData loads it with a
     * placeholder.
     */
    fun setMyHeardV(isV: Boolean) {
        if (isV)
            mView.findViewById<ImageView>(R.id.posterHeardIV).visibility = View.VISIBLE
        else
            mView.findViewById<ImageView>(R.id.posterHeardIV).visibility = View.GONE
    }

    /**
     * Must run after initWidget. Texts with no value get the fallback strings, and optional fields
     * with no value are hidden and their flag cleared.
     */
    fun setData(data: GoodsInfoBean) {
        mView.findViewById<TextView>(R.id.posterGoodsNameTV).text =
            data.tagInfo?.goodsInfo?.goodsName ?: "暂无商品名称"
        mView.findViewById<TextView>(R.id.posterShopNameTV).text = data.tagInfo?.shopName ?: "暂无店铺名称"
        // Inside apply, this is the nullable category. TextUtils.isEmpty is true for null and for
        // "", so the !! below is only reached with a non-null value.
        data.tagInfo?.shopCategory.apply {
            if (!TextUtils.isEmpty(this)) {
                mView.findViewById<TextView>(R.id.posterShopTypeTV).text = this!!
                isShopTypeNoNull = true
            } else {
                isShopTypeNoNull = false
                mView.findViewById<TextView>(R.id.posterShopTypeTV).visibility = View.GONE
            }
        }
        // Example: mallName "M" and a null shopName give "[M]暂无店铺名".
        mView.findViewById<TextView>(R.id.callingCFLabel2TV).text =
            "[" + (data.tagInfo?.mallName ?: "暂无商场名称") + "]" + (data.tagInfo?.shopName ?: "暂无店铺名")

        val goodsDiscountPrice = data.tagInfo?.goodsInfo?.goodsDiscountPrice
        val goodsPrice = data.tagInfo?.goodsInfo?.goodsPrice

        // The price group is hidden only when both prices are empty. With discount "59" and
        // original "99", the discount view shows "￥59" and the money view gets "￥99" through
        // TextChangeUtils.deleteLineText.
        if (TextUtils.isEmpty(goodsDiscountPrice) && TextUtils.isEmpty(goodsPrice)) {
            isGoodsMoneyNoNull = false
            mView.findViewById<TextView>(R.id.posterGoodsDiscountTV).visibility = View.GONE
            mView.findViewById<TextView>(R.id.posterGoodsMoneyTV).visibility = View.GONE
            mView.findViewById<TextView>(R.id.posterDiscountTV).visibility = View.GONE
        } else {
            isGoodsMoneyNoNull = true
            if (!TextUtils.isEmpty(goodsDiscountPrice)) {
                mView.findViewById<TextView>(R.id.posterGoodsDiscountTV).text = "￥$goodsDiscountPrice"
                if (!TextUtils.isEmpty(goodsPrice)) {
                    mView.findViewById<TextView>(R.id.posterGoodsMoneyTV).text =
                        TextChangeUtils.deleteLineText("￥$goodsPrice")
                }
            } else {
                // With only an original price, it goes into the discount view, and the money view
                // keeps whatever text the layout gives it.
                if (!TextUtils.isEmpty(goodsPrice)) {
                    mView.findViewById<TextView>(R.id.posterGoodsDiscountTV).text = "￥$goodsPrice"
                }
            }
        }

        // Same null-or-empty handling as the shop category, driving isGoodsDetailsNoNull.
        data.tagInfo?.goodsInfo?.goodsDesc.apply {

            if (!TextUtils.isEmpty(this)) {
                mView.findViewById<TextView>(R.id.posterGoodsDetailsTV).text = this!!
                isGoodsDetailsNoNull = true
            } else {
                isGoodsDetailsNoNull = false
                mView.findViewById<TextView>(R.id.posterGoodsDetailsTV).visibility = View.GONE
            }
        }

        // The guide name fills the person-name view and sets the flag that setMyNameV checks.
        data.guideName.apply {
            if (!TextUtils.isEmpty(this)) {
                mView.findViewById<TextView>(R.id.posterManNameTV).text = this!!
                isMyNameNoNull = true
            } else {
                isMyNameNoNull = false
                mView.findViewById<TextView>(R.id.posterManNameTV).visibility = View.GONE
            }
        }

        // Circular avatar, with business_my_head as the placeholder resource.
        GlideImageLoader().loadCircle(
            activity,
            data.avatarUrl,
            mView.findViewById(R.id.posterHeardIV),
            R.mipmap.business_my_head
        )

        // activity!! throws if the fragment is detached when data arrives. The mini program code
        // image is centre-cropped and then passed through RoundTransform.
        Glide.with(activity!!).load(data.shopMiniProgramCode)
            .apply(RequestOptions().centerCrop().transform(RoundTransform())).into(
                mView.findViewById<ImageView>(R.id.callingCFqrCodeIV)
            )

        // The tag image, centre-cropped, with business_mrt_list_goods as the placeholder resource.
        GlideImageLoader().loadCenterCrop(
            activity,
            data.tagInfo?.tagImgUrl,
            mView.findViewById(R.id.callingCFImgIV),
            R.mipmap.business_mrt_list_goods
        )
    }

    /**
     * Returns the poster container for the host to render or print, the same view the download
     * icon passes to saveImage.
     */
    fun getPrintView(): View = mView.findViewById<RelativeLayout>(R.id.callingCFShareCV)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val POSTER_GOODS_TYPE_KEY = "posterGoodsType"
        const val POSTER_GOODS_TYPE_1 = 1
        const val POSTER_GOODS_TYPE_2 = 2
        const val POSTER_GOODS_TYPE_3 = 3

        /**
         * Stores the type under POSTER_GOODS_TYPE_KEY, the key onArgumentsBundle reads back into
         * type.
         */
        fun newInstance(type: Int): PosterSingleTypeGoodsFragment {
            val fragment = PosterSingleTypeGoodsFragment()
            val args = Bundle()
            args.putInt(POSTER_GOODS_TYPE_KEY, type)
            fragment.setArguments(args)
            return fragment
        }
    }
}
