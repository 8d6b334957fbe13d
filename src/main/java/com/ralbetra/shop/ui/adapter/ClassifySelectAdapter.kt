/*
 * Shows a selectable list of names, each row with its name shortened by
 * TextHandleUtils.abbreviate5, a colored label and a check icon. The selection comes only from
 * each SelectBean's isSelect flag; a tap reports name, id and position through OnItemClick without
 * changing any flag, so the caller must update the beans and pass them to replaceData to redraw.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.classify.SelectBean

class ClassifySelectAdapter(context: Context, list: List<SelectBean>) : CommonRecyclerAdapter<SelectBean>(context, list) {
    private var itemClickListener: OnItemClick? = null
    /**
     * Both colors are read from resources once, when the adapter is created, and reused on every
     * bind.
     */
    private var selectedColor = context.resources.getColor(R.color.color_C86868)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<SelectBean> {
        return OrderHodler(mInflater!!.inflate(R.layout.item_classify_select, parent, false))


    }
    private var unselectedColor = context.resources.getColor(R.color.my_font_color)


    inner class OrderHodler : CommonRecyclerHolder<SelectBean> {
        constructor(itemView: View) : super(itemView)

        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<SelectBean>) {

            var bean = datas[position]
            itemView.findViewById<TextView>(R.id.tv_mall).text = TextHandleUtils.abbreviate5(bean.name)

            // Both branches set the color and the icon visibility because holders are recycled;
            // setting only one would leave a reused row showing the previous row's selection.
            if (bean.isSelect) {
                itemView.findViewById<TextView>(R.id.tv_mall).setTextColor(selectedColor)
                itemView.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_mall).setTextColor(unselectedColor)
                itemView.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
            }
            itemView.setOnClickListener { if (itemClickListener != null) itemClickListener?.onItemClick(bean.name, bean.id, position) }

        }
    }

    interface OnItemClick {
        fun onItemClick(name: String, id: Int, position: Int)
    }

    fun setOnItemClick(onItemClick: OnItemClick) {
        itemClickListener = onItemClick
    }

    /**
     * Clears and refills mData in place, then redraws every row, which is how a change to isSelect
     * reaches the screen.
     */
    fun replaceData(list: List<SelectBean>) {

        mData.clear()

        mData.addAll(list)
        notifyDataSetChanged()
    }
}
