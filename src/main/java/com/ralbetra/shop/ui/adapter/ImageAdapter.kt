/*
 * Feeds a banner with image URLs. Each page is a full-size, center-cropped ImageView held by
 * ImageHolder, and binding loads the URL through GlideImageLoader.
 */
package com.ralbetra.shop.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView

import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.util.CommonUtils
import com.youth.banner.adapter.BannerAdapter

class ImageAdapter(datas: List<String>?) : BannerAdapter<String, ImageHolder>(datas) {
    override fun onBindView(holder: ImageHolder?, data: String?, position: Int, size: Int) {
        // A null holder or URL from the banner throws here, since both are forced non-null.
        bindImage(holder!!, data!!, position, size)
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder? {
        return createImageHolder(parent!!, viewType)
    }

    fun createImageHolder(parent: ViewGroup, viewType: Int): ImageHolder? {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP;
        return ImageHolder(imageView)
    }

    fun bindImage(holder: ImageHolder, data: String, position: Int, size: Int) {
        // The URL is first passed through CommonUtils.getCropHeightUrl with 800 and 600, and
        // R.mipmap.business_mrt_list_shop is handed to the loader alongside it.
        GlideImageLoader().loadCenterCrop(holder.imageView!!.context, CommonUtils.getCropHeightUrl(data, 800, 600), holder.imageView!!, R.mipmap.business_mrt_list_shop)
    }
}
