/*
 * Three RecyclerView adapters and one brand-click callback for SubBrandBean lists. BrandAdapter
 * inflates a brand tile and binds the brand's name and image. A tap on the tile reports the brand
 * to the registered OnItemClick. How many shops the brand has decides whether a tap is reported,
 * and with which unique id.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.classify.SubBrandBean
import kotlinx.android.synthetic.main.item_brand.view.*

class BrandAdapter(context: Context, data: MutableList<SubBrandBean>) : CommonRecyclerAdapter<SubBrandBean>(context, data) {

    // Delegates to createHolder, so every view type gets the same layout and holder.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<SubBrandBean> {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<SubBrandBean> {
        // mInflater comes from CommonRecyclerAdapter, and the assertion throws if the base class
        // has not set it.
        val view = mInflater!!.inflate(R.layout.item_brand, parent, false)
        return OrderHodler(view)
    }

    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<SubBrandBean>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<SubBrandBean>) {
            val bean = datas[position]
            itemView.tv_brand.text = bean.brandName
            // R.mipmap.mrt_116 is passed as the placeholder resource for the center-cropped brand
            // image.
            GlideImageLoader().loadCenterCrop(mContext, bean.brandImgUrl, itemView.iv_brand, R.mipmap.mrt_116)
            // The click handler is rebound on every bind, so it always captures the bean currently
            // shown in this holder.
            itemView.setOnClickListener {
                itemClickListener?.apply {
                    // A null shop list counts as zero shops.
                    val count = bean.shopInfoList?.size ?: 0
                    // A brand with no shops ignores the tap entirely, and the listener is not
                    // called.
                    if (count == 0) {
                        return@setOnClickListener
                    } else if (count == 1) {
                        // A brand with exactly one shop passes that shop's uniqueId, e.g. a count
                        // of 1 sends the first entry's id along with 1.
                        onBrandClick(bean.id, bean.brandName, bean.shopInfoList[0].uniqueId, count)
                    } else {
                        // A brand with several shops sends an empty uniqueId plus the count, e.g.
                        // 3 shops gives ("", 3).
                        onBrandClick(bean.id, bean.brandName, "", count)
                    }
                }
            }
        }
    }

    // While this is null, taps are ignored, because the click handler calls it through a safe
    // call.
    private var itemClickListener: OnItemClick? = null

    fun setOnItemClickListener(itemClickListener: OnItemClick) {
        this.itemClickListener = itemClickListener
    }

    interface OnItemClick {
        fun onBrandClick(brandId: Int, name: String, uniqueId: String, count: Int)
    }
}
