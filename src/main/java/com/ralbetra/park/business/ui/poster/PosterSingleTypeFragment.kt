/*
 * Builds one shop poster in one of three colour schemes and lets the host screen toggle which
 * details appear on it. newInstance stores the scheme number in the arguments, onArgumentsBundle
 * reads it back, and initWidget restyles the layout from it. setData must run after initWidget,
 * because it fills the views held through mView. It also records which optional fields (guide
 * name, guide phone, shop phone) are present, and the set...V toggles refuse to show a field that
 * setData found empty.
 */
package com.ralbetra.park.business.ui.poster

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.RootFragment
import com.ralbetra.park.business.utils.RoundTransform
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader

class PosterSingleTypeFragment : RootFragment() {

    private lateinit var mView: View
    /**
     * Poster scheme. Only 2 and 3 change the styling in initWidget, so 1 or any other value keeps
     * the layout's own colours.
     */
    private var type = 1
    /**
     * These three flags start false and only setData sets them. Until setData runs, every guarded
     * toggle reverts its checkbox and shows a toast.
     */
    private var isMyNameNoNull = false
    private var isMyPhoneNoNull = false
    private var isShopPhoneNoNull = false

    companion object {
        const val POSTER_SHOP_TYPE_KEY = "posterShopType"
        const val POSTER_SHOP_TYPE_1 = 1
        const val POSTER_SHOP_TYPE_2 = 2
        const val POSTER_SHOP_TYPE_3 = 3
        fun newInstance(type: Int): PosterSingleTypeFragment {
            val f = PosterSingleTypeFragment()
            val b = Bundle()
            b.putInt(POSTER_SHOP_TYPE_KEY, type)
            f.arguments = b
            return f
        }
    }

    override fun onArgumentsBundle(bundle: Bundle?) {
        super.onArgumentsBundle(bundle)
        bundle?.let {
            // getInt returns 0 when the key is absent, which replaces the default of 1 but still
            // leaves the layout unstyled.
            type = it.getInt(POSTER_SHOP_TYPE_KEY)
        }
    }

    override val layoutId: Int get() {
        return R.layout.business_fragment_poster_single_1
    }

    override fun initWidget(b: View) {
        super.initWidget(b)
        // Every later method reads views through mView, so calling any of them before initWidget
        // throws UninitializedPropertyAccessException.
        mView = b
        // The click casts the host to PosterActivity, so hosting this fragment in another activity
        // makes the tap throw ClassCastException. What gets saved is the callingCFShareCV
        // container, the same view getPrintView returns.
        b.findViewById<ImageView>(R.id.callingCFDownloadIV).setOnClickListener {
            (activity as PosterActivity).saveImage(b.findViewById(R.id.callingCFShareCV))
        }

        when (type) {
            // Schemes 2 and 3 both set a new background, clear the QR block's background, turn all
            // text white and show new_line. Only scheme 2 also recolours the discount text.
            POSTER_SHOP_TYPE_2 -> {
                b.findViewById<RelativeLayout>(R.id.callingCFShareCV).setBackgroundColor(Color.parseColor("#E79047"))
                b.findViewById<RelativeLayout>(R.id.qrCodeRL).setBackgroundColor(Color.TRANSPARENT)
                b.findViewById<TextView>(R.id.posterDiscountTV).setTextColor(Color.parseColor("#E79047"))
                b.findViewById<TextView>(R.id.posterDiscountTV).setBackgroundResource(R.drawable.business_shape_poster_discount_bg2)
                b.findViewById<TextView>(R.id.callingCFNameTV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.callingCFJobTV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.callingCFPhoneTV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.posterShopAddressTV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.posterManNameTV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.posterManPhoneTV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.callingCFLabel1TV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.callingCFLabel2TV).setTextColor(Color.WHITE)
                b.findViewById<View>(R.id.new_line).visibility = View.VISIBLE
            }
            POSTER_SHOP_TYPE_3 -> {
                b.findViewById<RelativeLayout>(R.id.callingCFShareCV).setBackgroundColor(Color.parseColor("#4F5D75"))
                b.findViewById<TextView>(R.id.posterDiscountTV).setBackgroundResource(R.drawable.business_shape_poster_discount_bg3)
                b.findViewById<RelativeLayout>(R.id.qrCodeRL).setBackgroundColor(Color.TRANSPARENT)

                b.findViewById<TextView>(R.id.callingCFNameTV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.callingCFJobTV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.callingCFPhoneTV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.posterShopAddressTV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.posterManNameTV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.posterManPhoneTV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.callingCFLabel1TV).setTextColor(Color.WHITE)
                b.findViewById<TextView>(R.id.callingCFLabel2TV).setTextColor(Color.WHITE)
                b.findViewById<View>(R.id.new_line).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows or hides the guide name when setData found one. Otherwise it reverses the checkbox's
     * checked state, so the box does not keep the requested state, and shows a toast. activity!!
     * throws if the fragment is detached.
     */
    fun setMyNameV(isV: Boolean, v: CheckBox) {
        if (isMyNameNoNull) {
            if (isV) {
                mView.findViewById<TextView>(R.id.posterManNameTV).visibility = View.VISIBLE
            } else {
                mView.findViewById<TextView>(R.id.posterManNameTV).visibility = View.GONE
            }
        } else {
            v.isChecked = !v.isChecked
            ToastUtil.showSuccessToast("暂无姓名", activity!!)
        }
    }

    /**
     * Same guard as setMyNameV, keyed on the guide phone that setData found.
     */
    fun setMyPhoneV(isV: Boolean, v: CheckBox) {
        if (isMyPhoneNoNull) {
            if (isV) {
                mView.findViewById<TextView>(R.id.posterManPhoneTV).visibility = View.VISIBLE
            } else {
                mView.findViewById<TextView>(R.id.posterManPhoneTV).visibility = View.GONE
            }
        } else {
            v.isChecked = !v.isChecked
            ToastUtil.showSuccessToast("暂无手机号", activity!!)
        }
    }

    /**
     * The avatar has no presence flag, so this toggles without any check.
     */
    fun setMyHeardV(isV: Boolean) {
        if (isV) {
            mView.findViewById<ImageView>(R.id.posterHeardIV).visibility = View.VISIBLE
        } else {
            mView.findViewById<ImageView>(R.id.posterHeardIV).visibility = View.GONE
        }
    }

    /**
     * Same guard as setMyNameV, keyed on the shop phone that setData found.
     */
    fun setShopPhoneV(isV: Boolean, v: CheckBox) {
        if (isShopPhoneNoNull) {
            if (isV) {
                mView.findViewById<TextView>(R.id.callingCFPhoneTV).visibility = View.VISIBLE
            } else {
                mView.findViewById<TextView>(R.id.callingCFPhoneTV).visibility = View.GONE
            }
        } else {
            v.isChecked = !v.isChecked
            ToastUtil.showSuccessToast("暂无店铺手机号", activity!!)
        }
    }

    fun setDiscountV(isV: Boolean) {
        if (isV) {
            mView.findViewById<TextView>(R.id.posterDiscountTV).visibility = View.VISIBLE
        } else {
            mView.findViewById<TextView>(R.id.posterDiscountTV).visibility = View.GONE
        }
    }

    /**
     * Missing shop name, category and address get fallback text. The three optional fields are
     * instead hidden and their flags cleared.
     */
    fun setData(data: ShopInfoBean) {

        mView.findViewById<TextView>(R.id.callingCFNameTV).text = data.modelInfo?.shopName ?: "暂无店铺名称"
        mView.findViewById<TextView>(R.id.callingCFJobTV).text = data.modelInfo?.shopCategory ?: "暂无店铺分类"

        // let without ?. still runs when modelInfo or mobile is null, and isNullOrEmpty treats
        // null and empty alike.
        data.modelInfo?.mobile.let {
            if (!it.isNullOrEmpty()) {
                mView.findViewById<TextView>(R.id.callingCFPhoneTV).text = it
                isShopPhoneNoNull = true
            } else {
                // This branch only hides the view. A later setData with a number sets the text but
                // leaves the view GONE until setShopPhoneV shows it.
                isShopPhoneNoNull = false
                mView.findViewById<TextView>(R.id.callingCFPhoneTV).visibility = View.GONE
            }
        }

        mView.findViewById<TextView>(R.id.posterShopAddressTV).text = data.modelInfo?.address ?: "暂无店铺地址"
        data.guideName.let {
            if (!it.isNullOrEmpty()) {
                mView.findViewById<TextView>(R.id.posterManNameTV).text = it
                isMyNameNoNull = true
            } else {
                isMyNameNoNull = false
                mView.findViewById<TextView>(R.id.posterManNameTV).visibility = View.GONE
            }
        }
        data.guideMobile.let {
            if (!it.isNullOrEmpty()) {
                mView.findViewById<TextView>(R.id.posterManPhoneTV).text = it
                isMyPhoneNoNull = true
            } else {
                isMyPhoneNoNull = false
                mView.findViewById<TextView>(R.id.posterManPhoneTV).visibility = View.GONE
            }
        }

        // Mall and shop names are joined as "[mall]shop". For example, mallName "East" and
        // shopName "Cafe" give "[East]Cafe". Each side falls back to its own text on its own.
        mView.findViewById<TextView>(R.id.callingCFLabel2TV).text = "[${data.modelInfo?.mallName ?: "暂无商场名称"}]${data.modelInfo?.shopName
                ?: "暂无店铺名"}"

        GlideImageLoader().loadCircle(activity, data.avatarUrl, mView.findViewById<ImageView>(R.id.posterHeardIV), R.mipmap.business_my_head)

        // The mini-program code image is centre-cropped, then passed through RoundTransform,
        // before it lands in the QR image view.
        Glide.with(activity!!).load(data.shopMiniProgramCode).apply(RequestOptions().centerCrop().transform(RoundTransform()))

                .into(mView.findViewById<ImageView>(R.id.callingCFqrCodeIV))

        // Only the first entry of orientationList is used. An empty or null list leaves the image
        // untouched, and a null first entry passes a null URL.
        data.orientationList?.let {
            if (it.isNotEmpty()) {
                GlideImageLoader().loadCenterCrop(activity, it[0]?.imgUrl, mView.findViewById<ImageView>(R.id.callingCFImgIV), R.mipmap.business_mrt_list_shop)
            }
        }
    }

    /**
     * Returns the same container the download button saves, so callers get the whole styled
     * poster.
     */
    fun getPrintView(): View {
        return mView.findViewById<RelativeLayout>(R.id.callingCFShareCV)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
