/*
 * Renders a shareable business card from shop data, with three colour styles chosen by an integer
 * stored in the fragment arguments. newInstance writes the style into the arguments,
 * onArgumentsBundle reads it back into type, and initWidget applies it while keeping the root view
 * in mView. Every other method reads mView, so it needs initWidget to have run first. setData
 * fills the card and records whether shop details exist, which setShopAddressV later checks. The
 * host PosterActivity handles taking photos and saving the card image.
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
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.RootFragment
import com.ralbetra.park.business.utils.RoundTransform
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader

/**
 * 名片
 */
@Suppress("NAME_SHADOWING")
class CallingCardFragment : RootFragment() {

    companion object {


        const val CALLING_CARD_TYPE_KEY = "callingCardType"

        const val CALLING_CARD_TYPE_1 = 1
        const val CALLING_CARD_TYPE_2 = 2
        const val CALLING_CARD_TYPE_3 = 3

        /**
         * The style is passed through the arguments Bundle rather than a constructor parameter, so
         * it is only read back in onArgumentsBundle.
         */
        fun newInstance(callingCardType: Int): CallingCardFragment {

            val callingCardFragment = CallingCardFragment()
            val bundle = Bundle()
            bundle.putInt(CALLING_CARD_TYPE_KEY, callingCardType)
            callingCardFragment.arguments = bundle

            return callingCardFragment
        }
    }

    /**
     * Root view from initWidget. Calling any setter before initWidget throws, because this is
     * lateinit.
     */
    private lateinit var mView: View

    /**
     * Bundle.getInt returns 0 when the key is absent. Type 1, 0 or any other value matches no
     * branch in initWidget, so the layout keeps its default colours.
     */
    private var type = 1
    /**
     * Stays false until setData finds a shop name or an address.
     */
    private var isShopAddressNoNull = false

    override fun onArgumentsBundle(bundle: Bundle?) {
        super.onArgumentsBundle(bundle)

        if(bundle!=null){

            type = bundle.getInt(CALLING_CARD_TYPE_KEY)
        }
    }

    /**
     * All types share one layout; type only changes colours at runtime.
     */
    override val layoutId: Int get() {
        return R.layout.business_fragment_calling_card_1
    }

    override fun initWidget(view: View) {
        super.initWidget(view)

        mView = view

        // Both buttons delegate to the host. If the host is not a PosterActivity, the cast gives
        // null and the click does nothing.
        view.findViewById<ImageView>(R.id.callingCFPhotoIV).setOnClickListener {

            (activity as? PosterActivity)?.toPhoto()
        }

        view.findViewById<ImageView>(R.id.callingCFDownloadIV).setOnClickListener {

            (activity as? PosterActivity)?.saveImage(view.findViewById<RelativeLayout>(R.id.callingCFShareCV))
        }

        when(type){

            // Types 2 and 3 differ only in the card background colour. Both make the QR area
            // transparent so the card colour shows through, turn all text white, and show
            // new_line.
            CALLING_CARD_TYPE_2->{

                view.findViewById<RelativeLayout>(R.id.callingCFShareCV).setBackgroundColor(Color.parseColor("#E79047"))
                view.findViewById<RelativeLayout>(R.id.qrCodeRL).setBackgroundColor(Color.TRANSPARENT)

                view.findViewById<TextView>(R.id.callingCFNameTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFPhoneTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFMsgTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFShopTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFShopAddressTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFLabel1TV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFLabel2TV).setTextColor(Color.WHITE)

                view.findViewById<View>(R.id.new_line).visibility = View.VISIBLE
            }
            CALLING_CARD_TYPE_3->{

                view.findViewById<RelativeLayout>(R.id.callingCFShareCV).setBackgroundColor(Color.parseColor("#4F5D75"))
                view.findViewById<RelativeLayout>(R.id.qrCodeRL).setBackgroundColor(Color.TRANSPARENT)

                view.findViewById<TextView>(R.id.callingCFNameTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFPhoneTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFMsgTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFShopTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFShopAddressTV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFLabel1TV).setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.callingCFLabel2TV).setTextColor(Color.WHITE)

                view.findViewById<View>(R.id.new_line).visibility = View.VISIBLE
            }
        }
    }

    fun setHeardV(isV: Boolean){

        if(isV){

            mView.findViewById<ImageView>(R.id.callingCFHeardIV).visibility = View.VISIBLE
        }else{

            mView.findViewById<ImageView>(R.id.callingCFHeardIV).visibility = View.GONE
        }
    }

    /**
     * v is the checkbox that called this method. It is needed so the toggle can be reverted when
     * there is no address to show.
     */
    fun setShopAddressV(isV: Boolean, v: CheckBox){

        // Before setData runs, or when the shop name and address are both empty, this branch is
        // skipped.
        if(isShopAddressNoNull) {

            if (isV) {

                mView.findViewById<TextView>(R.id.callingCFShopTV).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.callingCFShopAddressTV).visibility = View.VISIBLE
            } else {

                mView.findViewById<TextView>(R.id.callingCFShopTV).visibility = View.GONE
                mView.findViewById<TextView>(R.id.callingCFShopAddressTV).visibility = View.GONE
            }
        }else{

            // no shop address available: undo the checkbox toggle
            v.isChecked = !v.isChecked

            // The toast says no shop address is available. activity!! throws if the fragment is
            // detached.
            ToastUtil.showSuccessToast("暂无店铺地址", activity!!)
        }
    }

    fun setMsgV(isV: Boolean){

        if(isV){

            mView.findViewById<TextView>(R.id.callingCFMsgTV).visibility = View.VISIBLE
        }else{

            mView.findViewById<TextView>(R.id.callingCFMsgTV).visibility = View.GONE
        }
    }

    fun setShopLogoV(isV: Boolean){

        if(isV){

            mView.findViewById<ImageView>(R.id.callingCFShopLogoIV).visibility = View.VISIBLE
        }else{

            mView.findViewById<ImageView>(R.id.callingCFShopLogoIV).visibility = View.GONE
        }
    }

    /**
     * setData replaces this image later if the data has a non-empty orientationList.
     */
    fun setImg(path: String){

        GlideImageLoader().loadCenterCrop(activity, path, mView.findViewById(R.id.callingCFImgIV), R.mipmap.publicview_defult_app)
    }

    fun setData(data: ShopInfoBean) {

        mView.findViewById<TextView>(R.id.callingCFNameTV).text = data.guideName?:"暂无姓名"
        mView.findViewById<TextView>(R.id.callingCFPhoneTV).text = data.guideMobile?:"暂无手机号"
        // 头像
        GlideImageLoader().loadCircle(activity, data.avatarUrl, mView.findViewById(R.id.callingCFHeardIV), R.mipmap.business_my_head)

        // The shop block is hidden only when both values are empty. If only one is present, both
        // views still get text, and the empty one shows blank.
        if(
            TextUtils.isEmpty(data.modelInfo?.shopName)
            &&
            TextUtils.isEmpty(data.modelInfo?.address)
        ){

            isShopAddressNoNull = false

            mView.findViewById<TextView>(R.id.callingCFShopTV).visibility = View.GONE
            mView.findViewById<TextView>(R.id.callingCFShopAddressTV).visibility = View.GONE
        }else {

            // Visibility is not set here, so views hidden by an earlier call stay hidden.
            mView.findViewById<TextView>(R.id.callingCFShopTV).text = data.modelInfo?.shopName
            mView.findViewById<TextView>(R.id.callingCFShopAddressTV).text = data.modelInfo?.address

            isShopAddressNoNull = true
        }
        // Each missing part gets its own placeholder. For example, a null mallName with shopName
        // "A" gives "[暂无商场名称]A".
        mView.findViewById<TextView>(R.id.callingCFLabel2TV).text = "[${data.modelInfo?.mallName?:"暂无商场名称"}]${data.modelInfo?.shopName?:"暂无店铺名"}"
        GlideImageLoader().loadCenterCrop(activity, data.modelInfo?.logo, mView.findViewById(R.id.callingCFShopLogoIV), R.mipmap.business_mrt_list_goods)
        // The mini-program code image is loaded center-cropped with RoundTransform applied.
        Glide.with(activity!!).load(data.shopMiniProgramCode).apply(RequestOptions().centerCrop().transform(RoundTransform())).into(mView.findViewById<ImageView>(R.id.callingCFqrCodeIV))

        val orientationList = data.orientationList
        // Only the first element is used. When the list is null or empty, callingCFImgIV keeps
        // whatever image it already had, such as one from setImg.
        if(orientationList!=null&&orientationList.isNotEmpty()){
            // 宣传图名片
            GlideImageLoader().loadCenterCrop(activity, orientationList[0]?.imgUrl, mView.findViewById(R.id.callingCFImgIV), R.mipmap.business_mrt_list_shop)
        }
    }

    /**
     * Returns the card container, the same view the download button saves.
     */
    fun getPrintView(): View{

        return mView.findViewById<RelativeLayout>(R.id.callingCFShareCV)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
