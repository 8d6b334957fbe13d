/*
 * Binds a list of mall entries into RecyclerView rows, each showing a name, an address, a distance
 * in kilometres and a cover image. The base adapter calls onCreateViewHolder, which inflates
 * item_mall_list into an OrderHodler, and each holder's onBindViewHolder then reads the bean at
 * its position from the shared data list. replaceData swaps out the whole list and redraws every
 * row, and row taps go to whichever OnItemClick was set last.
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
import com.ralbetra.shop.data.bean.classify.MallListBean
import com.ralbetra.shop.util.CommonUtils

import kotlinx.android.synthetic.main.item_mall_list.view.*

class MallListAdapter(context: Context, list: List<MallListBean>) : CommonRecyclerAdapter<MallListBean>(context, list) {

    private var itemClickListener: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<MallListBean> {
        return createItemHolder(parent, viewType)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<MallListBean> {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView itself.
        val view = mInflater!!.inflate(R.layout.item_mall_list, parent, false)
        return OrderHodler(view)
    }

    fun replaceData(list: List<MallListBean>) {
        // The contents are swapped inside the existing mData list, and notifyDataSetChanged
        // rebinds every row because no finer change is reported.
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClick: OnItemClick) {
        this.itemClickListener = onItemClick
    }

    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<MallListBean>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<MallListBean>) {
            val bean = datas[position]
            itemView.tv_mall_name.text = bean.mallName
            itemView.tv_mall_address.text = bean.address
            // The distance is appended as is, so 1.5 shows as 1.5km.
            itemView.tv_mall_distance.text = String.format("%skm", bean.distance)
            GlideImageLoader().loadCenterCrop(mContext, CommonUtils.getFillImageUrl(bean.mallCoverImgUrl, 350, 350), itemView.iv_mall, R.mipmap.mrt_116)
            // The listener is replaced on every bind, so a recycled row reports the bean and
            // position it was bound to last; with no listener set, the tap does nothing.
            itemView.setOnClickListener {
                itemClickListener?.onItemClick(bean.id, bean.mallName, bean.mallCmsPageUrl, position)
            }
        }

    }

    interface OnItemClick {
        fun onItemClick(id: Int, mallName: String, cmsPageUrl: String, pos: Int)
    }

}
