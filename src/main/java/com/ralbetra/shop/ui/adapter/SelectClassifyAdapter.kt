/*
 * Shows OrderBean categories as selectable chips in item_pop_classify rows, styling each by its
 * isSelect flag and passing taps to an optional OnItemClick with the position, id and name. The
 * adapter only reads isSelect, so the caller must update the beans and refresh the list to move
 * the selection. createHolder inflates the row and returns an OrderHodler, which sets the style
 * and click handling each time it is bound.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.OrderBean

class SelectClassifyAdapter(context: Context, list: MutableList<OrderBean>) : CommonRecyclerAdapter<OrderBean>(
    context,
    list
) {
    private var itemClickListener: OnItemClick? = null
    /**
     * Colours are resolved once at construction: white text for a selected chip, my_font_color for
     * the others.
     */
    private var selectedColor: Int=context.resources.getColor(R.color.white)
    private var unselectedColor:Int=context.resources.getColor(R.color.my_font_color)

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): CommonRecyclerHolder<OrderBean> {
        return createHolder(group, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<OrderBean> {
        val view: View = mInflater!!.inflate(R.layout.item_pop_classify, parent, false)
        return OrderHodler(view)
    }

    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<OrderBean>(itemView) {
        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<OrderBean>) {
            val orderBean = datas[position]
            itemView.findViewById<TextView>(R.id.tv_classify_name).text = orderBean.categoryName
            // Background and text colour are set together in both branches so a recycled row drops
            // the previous item's style; selected rows get bg_shape_send_card with white text, the
            // others shape_list_goods_bg.
            if (orderBean.isSelect) {
                itemView.findViewById<TextView>(R.id.tv_classify_name).setBackgroundResource(R.drawable.bg_shape_send_card)
                itemView.findViewById<TextView>(R.id.tv_classify_name).setTextColor(selectedColor)
            }else{
                itemView.findViewById<TextView>(R.id.tv_classify_name).setBackgroundResource(R.drawable.shape_list_goods_bg)
                itemView.findViewById<TextView>(R.id.tv_classify_name).setTextColor(unselectedColor)

            }
            itemView.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (itemClickListener != null) {
                        // Unlike OrderAdapter's callback this one also hands over the bean's id;
                        // with no listener set, the tap is dropped.
                        itemClickListener?.onClassifyClick(position, orderBean.id, orderBean.categoryName)
                    }
                }
            })
        }
        }

    fun setOnItemClickListener(onItemClick: OnItemClick) {
        itemClickListener = onItemClick

    }
    interface  OnItemClick{
        /**
         * Receives the bound position, the bean's id and its categoryName for each tapped row.
         */
        fun onClassifyClick(position: Int, id: Int, categoryName: String)
    }
}
