/*
 * Binds a grid of icon entries, each cell showing the entry's itemName and its iconUrl image,
 * loaded center-cropped through GlideImageLoader with a mipmap resource also passed in. A tap
 * reports the bound position, icon URL, name and id to the listener set with setOnItemClick, and
 * replaceData swaps in a whole new list.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.IconBean

class ClassifyRightAdapter(context: Context, list: List<IconBean>) : CommonRecyclerAdapter<IconBean>(context, list) {
    private var itemClickListener: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<IconBean> {
        // One cell layout serves every position; viewType is not used.
        return ClassifyType1Hodler(mInflater!!.inflate(R.layout.item_classify_type2, parent, false))


    }

    inner class ClassifyType1Hodler : CommonRecyclerHolder<IconBean> {
        constructor(itemView: View) : super(itemView)

        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<IconBean>) {
            var bean = datas[position]

            itemView.findViewById<TextView>(R.id.tv_title).text = bean.itemName
            GlideImageLoader().loadCenterCrop(mContext, bean.iconUrl, itemView.findViewById(R.id.iv_classify), R.mipmap.mrt_116)
            // The position and bean are captured when the row is bound; replaceData calls
            // notifyDataSetChanged, so rebound rows get fresh values. With no listener set, taps
            // do nothing.
            itemView.setOnClickListener { if (itemClickListener != null) itemClickListener?.onItemClick(position, bean.iconUrl, bean.itemName, bean.id) }

        }
    }

    interface OnItemClick {

        fun onItemClick(position: Int, imgUrl: String, title: String, id: Int)
    }

    fun setOnItemClick(onItemClick: OnItemClick) {
        itemClickListener = onItemClick
    }

    fun replaceData(list: List<IconBean>) {
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }
}
