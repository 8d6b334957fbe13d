/*
 * Shows one goods image inside a fragment and reacts when it is tapped. The factory methods store
 * the path and optional flags in the arguments bundle. onArgumentsBundle copies them into fields,
 * and initWidget relies on those fields to load the image and choose the click and animation
 * behaviour. The image height is derived from the screen width. With the animation flag set, a tap
 * goes to the listener. Otherwise it opens the host WebActivity's media gallery.
 */
package com.ralbetra.shop.ui.fragment.vr

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ralbetra.park.business.frame.RootFragment
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.web.WebActivity
import kotlinx.android.synthetic.main.fragment_vr_goods_image.view.*

/**
 * VR商品图片
 */
class VRGoodsImageFragment : RootFragment() {

    // The three factories differ only in which flags they put in the bundle. Any flag left out
    // keeps its false default, because onArgumentsBundle reads a flag only when its key is
    // present.
    companion object {

        const val PATH_KEY = "vrGoodsImagePathKey"
        const val IS_SHOP_KEY = "vrIsShop"
        const val IS_ANIM_KEY = "vrIsAnim"

        fun newInstance(path: String): VRGoodsImageFragment {
            val imageFragment = VRGoodsImageFragment()
            val bundle = Bundle()
            bundle.putString(PATH_KEY, path)
            imageFragment.arguments = bundle
            return imageFragment
        }

        fun newInstanceWithShop(path: String, isShop: Boolean): VRGoodsImageFragment {
            val imageFragment = VRGoodsImageFragment()
            val bundle = Bundle()
            bundle.putString(PATH_KEY, path)
            bundle.putBoolean(IS_SHOP_KEY, isShop)
            imageFragment.arguments = bundle
            return imageFragment
        }

        fun newInstanceWithShopAnim(path: String,isShop: Boolean,isAnim:Boolean): VRGoodsImageFragment {
            val imageFragment = VRGoodsImageFragment()
            val bundle = Bundle()
            bundle.putString(PATH_KEY, path)
            bundle.putBoolean(IS_SHOP_KEY, isShop)
            bundle.putBoolean(IS_ANIM_KEY, isAnim)
            imageFragment.arguments = bundle
            return imageFragment
        }
    }

    // This stays empty when no bundle arrives, so the loader then receives an empty path.
    private var imagePath: String = ""
    private var isShop: Boolean = false
    private var isAnim: Boolean = false

    override val layoutId: Int get() {
        return R.layout.fragment_vr_goods_image
    }

    override fun onArgumentsBundle(bundle: Bundle?) {
        super.onArgumentsBundle(bundle)
        if (bundle != null) {
            imagePath = bundle.getString(PATH_KEY, "")
        }
        // The containsKey check keeps the field at false when a factory did not write this flag.
        if (bundle != null && bundle.containsKey(IS_SHOP_KEY)) {
            isShop = bundle.getBoolean(IS_SHOP_KEY, false)
        }
        if (bundle != null && bundle.containsKey(IS_ANIM_KEY)) {
            isAnim = bundle.getBoolean(IS_ANIM_KEY, false)
        }

    }

    override fun initWidget(view: View) {
        super.initWidget(view)
        val layoutParams = view.findViewById<ImageView>(R.id.vrGoodsImageIV).layoutParams
        if (layoutParams != null) {
            // The height is the screen width minus 26dp. On a 1080px-wide screen where 26dp
            // converts to 78px, the image is 1002px tall.
            layoutParams.height = ScreenUtil.getScreenWidth(activity!!) - ScreenUtil.dp2px(activity!!, 26f)
            view.vrGoodsImageIV.layoutParams = layoutParams
        }
        // The image is loaded center-cropped into the resized view, with a mipmap placeholder.
        GlideImageLoader().loadCenterCrop(activity, imagePath, view.vrGoodsImageIV, R.mipmap.business_mrt_list_goods)
        // In animation mode a tap is only forwarded to listener and does nothing while listener is
        // null. In any other mode the host is cast to WebActivity, so the fragment must be hosted
        // by one.
        view.vrGoodsImageIV.setOnClickListener {
            if (isAnim){
                listener?.onImageClick()
            }else{
                (activity as WebActivity).gotoMediaGallery(isShop)
            }
        }
        // The loading animation is visible and playing only in animation mode. Otherwise it is
        // hidden and stopped, so it never runs unseen.
        if (isAnim){
            view.vr_img_load_anim.visibility = View.VISIBLE
            view.vr_img_load_anim.playAnimation()
        }else{
            view.vr_img_load_anim.visibility = View.GONE
            view.vr_img_load_anim.cancelAnimation()
        }
    }

    // This is set from outside and is consulted only when isAnim is true.
    var listener: OnVRImageListener? = null

    interface OnVRImageListener {
        fun onImageClick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
