/*
 * Shows one image in a zoomable PhotoView. newInstance stores the path in the arguments under
 * VR_GOODS_IMAGE_PATH_KEY, onArgumentsBundle copies it into path, and initWidget loads it
 * center-inside through GlideImageLoader with a placeholder mipmap. initWidget reads path, so it
 * depends on onArgumentsBundle having stored it first.
 */
package com.ralbetra.park.business.ui.video

import android.os.Bundle
import android.view.View
import com.ralbetra.park.business.R
import com.ralbetra.park.business.frame.RootFragment
import com.ralbetra.park.publicview.utils.GlideImageLoader
import uk.co.senab.photoview.PhotoView

class MediaImageFragment : RootFragment() {

    private var path : String = ""

    override val layoutId get() = R.layout.business_fragment_media_image

    override fun onArgumentsBundle(bundle: Bundle?) {
        super.onArgumentsBundle(bundle)
        if(bundle!=null){
            // A missing key leaves path empty.
            path = bundle.getString(VR_GOODS_IMAGE_PATH_KEY,"")
        }
    }

    override fun initWidget(view: View) {
        super.initWidget(view)
        view.findViewById<PhotoView>(R.id.vrGoodsImageIV).setZoomable(true)
        // Any query part is dropped before loading: "a.jpg?w=1" becomes "a.jpg", and a path
        // without "?" is used as is.
        val realPath = if (path.contains("?")) path.split("?")[0] else path
        GlideImageLoader().loadCenterInside(activity,realPath,
            view.findViewById<PhotoView>(R.id.vrGoodsImageIV),R.mipmap.business_mrt_list_goods)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        const val VR_GOODS_IMAGE_PATH_KEY = "vrGoodsImagePathKey"

        fun newInstance(
            path: String
        ): MediaImageFragment {
            val fragment = MediaImageFragment()
            val bundle = Bundle()
            bundle.putString(VR_GOODS_IMAGE_PATH_KEY,path)
            fragment.arguments = bundle
            return fragment
        }

    }
}
