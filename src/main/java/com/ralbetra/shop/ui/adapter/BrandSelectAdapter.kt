/*
 * Adapter for a list of selectable brand labels. Each row's look comes from the bean's isSelect
 * flag, which sets a selected or default background shape and text colour. A tap reports the brand
 * id, name and row position to OnItemClick. Nothing here changes isSelect or refreshes rows, so
 * the listener has to do both for a selection to show.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.classify.SubBrandBean
import kotlinx.android.synthetic.main.item_select_brand.view.*

class BrandSelectAdapter(context: Context, data: MutableList<SubBrandBean>) : CommonRecyclerAdapter<SubBrandBean>(context, data) {

    // Both colours are resolved once from the construction context and reused on every bind.
    private var selectedTextColor: Int = context.resources.getColor(R.color.color_C86868)
    private var defaultTextColor: Int = context.resources.getColor(R.color.my_font_color)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<SubBrandBean> {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<SubBrandBean> {
        // Throws if the base adapter left mInflater null.
        val view = mInflater!!.inflate(R.layout.item_select_brand, parent, false)
        return OrderHodler(view)
    }

    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<SubBrandBean>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<SubBrandBean>) {
            val bean = datas[position]
            itemView.tv_label_name.text = bean.brandName
            // Both branches set the background and the colour, so a recycled holder never keeps
            // the previous row's style.
            if (bean.isSelect) {
                itemView.tv_label_name.setBackgroundResource(R.drawable.shape_select_brand_select)
                itemView.tv_label_name.setTextColor(selectedTextColor)
            } else {
                itemView.tv_label_name.setBackgroundResource(R.drawable.shape_select_brand_default)
                itemView.tv_label_name.setTextColor(defaultTextColor)

            }
            // The position is captured at bind time; if rows move without a rebind, the reported
            // position can be stale.
            itemView.tv_label_name.setOnClickListener {
                itemClickListener?.apply {
                    onBrandSelected(bean.id, bean.brandName, position)
                }
            }
        }
    }

    // A null listener makes label taps do nothing.
    private var itemClickListener: OnItemClick? = null

    fun setOnItemClickListener(itemClickListener: OnItemClick) {
        this.itemClickListener = itemClickListener
    }

    interface OnItemClick {
        fun onBrandSelected(id: Int, name: String, position: Int)
    }
}
