/*
 * Shows category icons as rows of a single layout, each IconBean putting its itemName in a text
 * view and loading its iconUrl center-cropped into an image view. Row taps go to one optional
 * OnItemClick listener set through setOnItemClickListener, and with no listener set taps do
 * nothing. updateData replaces every item in the adapter's existing list and redraws all rows.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.IconBean

class ClassifyAdapter(context: Context, list: MutableList<IconBean>) :
    CommonRecyclerAdapter<IconBean>(context, list) {
    /**
     * Null until setOnItemClickListener is called, and a later call replaces the earlier listener.
     */
    private var clickListener: ClassifyAdapter.OnItemClick? = null
    override fun onCreateViewHolder(group: ViewGroup, i: Int): CommonRecyclerHolder<IconBean> {
        return createHolder(group, i)
    }

    fun createHolder(parent: ViewGroup, i: Int): CommonRecyclerHolder<IconBean> {
        // The view type is ignored, so every row uses item_classify_type1.
        val view: View = mInflater!!.inflate(R.layout.item_classify_type1, parent, false)
        return ClassifyType1Hodler(view)
    }

    inner class ClassifyType1Hodler(itemView: View) :
        CommonRecyclerHolder<IconBean>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<IconBean>) {
            val iconBean = datas[position]
            itemView.findViewById<TextView>(R.id.tv_content).text = iconBean.itemName
            GlideImageLoader().loadCenterCrop(
                mContext,
                iconBean.iconUrl,
                itemView.findViewById<ImageView>(R.id.iv_classify),
                R.mipmap.mrt_240
            )
            itemView.setOnClickListener {
                if (clickListener != null) {
                    // position is captured at bind time, so after updateData without a rebind it
                    // still holds the row's old index.
                    clickListener?.onItemClick(position, iconBean.iconUrl, iconBean.itemName, iconBean.id)
                }
            }
        }
    }

    /**
     * Clears and refills mData instead of replacing it, so the adapter keeps the same list object,
     * and notifyDataSetChanged rebinds every visible row.
     */
    fun updateData(datas: MutableList<IconBean>) {
        mData.clear()
        mData.addAll(datas)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(clickListener: ClassifyAdapter.OnItemClick) {
        this.clickListener = clickListener
    }

    interface OnItemClick {
        /**
         * Receives the tapped row's bind-time index along with that IconBean's iconUrl, itemName
         * and id.
         */
        fun onItemClick(position: Int, url: String    , name: String, id: Int)
    }
}
