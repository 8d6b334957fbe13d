/*
 * Adapter for the top strip of brand labels. It works like the selectable brand list, but the
 * label text passes through TextHandleUtils.truncate4, and the selected state also switches the
 * font to bold. Selection comes only from each bean's isSelect. Taps report the id, name and
 * bind-time position to OnItemClick, which is expected to update the flags and refresh.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.classify.SubBrandBean
import kotlinx.android.synthetic.main.item_select_brand_total.view.*

class BrandTopSelectAdapter(context: Context, data: MutableList<SubBrandBean>) : CommonRecyclerAdapter<SubBrandBean>(context, data) {

    // The selected colour here is font_main_color, unlike the other selectable brand list; both
    // colours are read once at construction.
    private var selectedTextColor: Int = context.resources.getColor(R.color.font_main_color)
    private var defaultTextColor: Int = context.resources.getColor(R.color.my_font_color)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<SubBrandBean> {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<SubBrandBean> {
        // The non-null assertion on mInflater fails if the base adapter has not initialised it.
        val view = mInflater!!.inflate(R.layout.item_select_brand_total, parent, false)
        return OrderHodler(view)
    }

    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<SubBrandBean>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<SubBrandBean>) {
            val bean = datas[position]
            // The displayed text goes through truncate4 instead of showing the full brandName; the
            // full name is still what the click reports.
            itemView.tv_label_name.text = TextHandleUtils.truncate4(bean.brandName)
            // Every branch sets the background, the colour and the typeface, so a reused holder
            // cannot keep bold text from a previously selected row.
            if (bean.isSelect) {
                itemView.tv_label_name.setBackgroundResource(R.drawable.shape_select_brand_top_select)
                itemView.tv_label_name.setTextColor(selectedTextColor)
                itemView.tv_label_name.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
            } else {
                itemView.tv_label_name.setBackgroundResource(R.drawable.shape_select_brand_top_default)
                itemView.tv_label_name.setTextColor(defaultTextColor)
                itemView.tv_label_name.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
            }
            // The listener gets the unmodified brandName and the position captured when this row
            // was last bound.
            itemView.tv_label_name.setOnClickListener {
                itemClickListener?.apply {
                    onBrandSelected(bean.id, bean.brandName, position)
                }
            }
        }
    }

    // Taps are ignored until setOnItemClickListener has supplied a listener.
    private var itemClickListener: OnItemClick? = null

    fun setOnItemClickListener(itemClickListener: OnItemClick) {
        this.itemClickListener = itemClickListener
    }

    interface OnItemClick {
        fun onBrandSelected(id: Int, name: String, position: Int)
    }
}
