/*
 * Binds shop entries into RecyclerView rows, each with a round logo, a shop name, a line of label
 * and description text, and up to three rounded shop images. Rows are created and bound the same
 * way as in the mall list: onCreateViewHolder inflates item_more_shop into an OrderHodler, whose
 * onBindViewHolder reads the bean at its position. The number of images picks one of three image
 * layouts, and each bind hides the text or image areas that have nothing to show. Taps pass the
 * shop's uniqueId and name to the listener given to setOnItemClickListener.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.classify.MoreSubShopBean

import kotlinx.android.synthetic.main.item_more_shop.view.*

class MoreShopAdapter(context: Context, list: List<MoreSubShopBean>) : CommonRecyclerAdapter<MoreSubShopBean>(context, list) {

    private var itemClickListener: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<MoreSubShopBean> {
        return createItemHolder(parent, viewType)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<MoreSubShopBean> {
        val view = mInflater!!.inflate(R.layout.item_more_shop, parent, false)
        return OrderHodler(view)
    }

    // The contents are swapped inside the existing list and every row is rebound, as in the mall
    // list.
    fun replaceData(list: List<MoreSubShopBean>) {
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClick: OnItemClick) {
        this.itemClickListener = onItemClick
    }

    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<MoreSubShopBean>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<MoreSubShopBean>) {
            val bean = datas[position]
            // The brand logo is used first; when it is null or empty, the shop's own logoUrl is
            // loaded instead.
            if (!TextUtils.isEmpty(bean.brandLogoUrl)) {
                GlideImageLoader().loadCircle(mContext, bean.brandLogoUrl, itemView.iv_mall, R.mipmap.mrt_116)
            } else {
                GlideImageLoader().loadCircle(mContext, bean.logoUrl, itemView.iv_mall, R.mipmap.mrt_116)
            }

            itemView.tv_shop_name.text = bean.shopName
            // This text is overwritten below whenever the bean has labels.
            itemView.tv_mall_introduce.text = bean.shortDesc

            val labelList = bean.labelList
            // With no labels, the description line is hidden, even when shortDesc has text.
            if (labelList.isNotEmpty()) {
                // VISIBLE is set again because a recycled row may have been hidden by an earlier
                // bind.
                itemView.tv_mall_introduce.visibility = View.VISIBLE
                val buffer = StringBuffer()
                var index = 0
                for (label in labelList) {
                    if (label.labelName == "") {
                        buffer.append(TextHandleUtils.abbreviate5(label.labelName))
                    }
                    if (index != labelList.size - 1) {
                        buffer.append("|")
                    }
                    index++
                }
                // Only the first label is shown, joined to the description before abbreviation:
                // the label Cafe and the description Open late give Cafe|Open late, which then
                // goes through abbreviate17.
                val labelName = labelList[0].labelName
                val labeAndIntroduce = TextHandleUtils.abbreviate17(labelName + "|" + bean.shortDesc)
                itemView.tv_mall_introduce.text = labeAndIntroduce
            } else {
                itemView.tv_mall_introduce.visibility = View.GONE
            }

            // Without shop images, fall back to the cover image
            if (bean.shopImgList != null && bean.shopImgList!!.size == 0) {
                // The cover URL is added to the bean's own list, so later binds of the same bean
                // find one image and go straight to the single-image branch; a null list is left
                // as it is.
                bean.shopImgList?.add(bean.coverUrl)
            }

            // Every branch sets the visibility of all three image areas, since a recycled row
            // keeps whatever the previous bind left showing.
            if (bean.shopImgList != null && bean.shopImgList!!.size == 1) {
                itemView.iv_shop1.visibility = View.VISIBLE
                itemView.layout_two_img.visibility = View.GONE
                itemView.layout_three_img.visibility = View.GONE

                GlideImageLoader().loadRounded(mContext, bean.shopImgList!![0], itemView.iv_shop1, R.mipmap.mrt_116)

            } else if (bean.shopImgList != null && bean.shopImgList!!.size == 2) {
                itemView.iv_shop1.visibility = View.GONE
                itemView.layout_two_img.visibility = View.VISIBLE
                itemView.layout_three_img.visibility = View.GONE

                GlideImageLoader().loadRounded(mContext, bean.shopImgList!![0], itemView.iv_img2, R.mipmap.mrt_116)
                GlideImageLoader().loadRounded(mContext, bean.shopImgList!![1], itemView.iv_img3, R.mipmap.mrt_116)
            } else if (bean.shopImgList != null && bean.shopImgList!!.size >= 3) {
                itemView.iv_shop1.visibility = View.GONE
                itemView.layout_two_img.visibility = View.GONE
                itemView.layout_three_img.visibility = View.VISIBLE

                GlideImageLoader().loadRounded(mContext, bean.shopImgList!![0], itemView.iv_img4, R.mipmap.mrt_116)
                GlideImageLoader().loadRounded(mContext, bean.shopImgList!![1], itemView.iv_img5, R.mipmap.mrt_116)
                GlideImageLoader().loadRounded(mContext, bean.shopImgList!![2], itemView.iv_img6, R.mipmap.mrt_116)
            } else {
                itemView.iv_shop1.visibility = View.GONE
                itemView.layout_two_img.visibility = View.GONE
                itemView.layout_three_img.visibility = View.GONE
            }
            // The bean is captured on each bind, so a tap reports the shop last bound to this row.
            itemView.setOnClickListener {
                if (itemClickListener != null) {
                    itemClickListener?.onItemClick(bean.uniqueId, bean.shopName)
                }
            }
        }

    }

    interface OnItemClick {
        fun onItemClick(uniqueId: String, shopName: String)
    }

}
