/*
 * Shows a list of OrderBean categories as text rows, colouring each row by its isSelect flag and
 * passing taps to an optional OnItemClick. onCreateViewHolder hands off to createHolder, which
 * inflates item_pop_order into an OrderHodler, and the holder sets text, colour and click handling
 * each time it is bound. The adapter only reads isSelect and never changes it, so the caller must
 * update the beans and refresh the list for the highlight to move.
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

class OrderAdapter(context: Context, list: MutableList<OrderBean>) : CommonRecyclerAdapter<OrderBean>(
    context,
    list
) {
    private var itemClickListener: OnItemClick? = null
    /**
     * Both colours are resolved once, when the adapter is built, so each bind only applies an int:
     * color_C0A570 for the selected row and my_font_color for the others.
     */
    private var selectedColor: Int=context.resources.getColor(R.color.color_C0A570)
    private var unselectedColor:Int=context.resources.getColor(R.color.my_font_color)

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): CommonRecyclerHolder<OrderBean> {
        return createHolder(group, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<OrderBean> {
        // mInflater comes from CommonRecyclerAdapter, and the !! throws a NullPointerException if
        // it is null when a row is needed. Passing parent with attachToRoot false gives the row
        // its layout params without adding it to the RecyclerView here.
        val view: View = mInflater!!.inflate(R.layout.item_pop_order, parent, false)
        return OrderHodler(view)
    }

    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<OrderBean>(itemView) {
        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<OrderBean>) {
            val orderBean = datas[position]
            itemView.findViewById<TextView>(R.id.tv_pop_order).text = orderBean.categoryName
            // Both branches set a colour because holders are reused: without the else, a recycled
            // row would keep the selected colour of an earlier item.
            if (orderBean.isSelect) {
                itemView.findViewById<TextView>(R.id.tv_pop_order).setTextColor(selectedColor)
            }else{
                itemView.findViewById<TextView>(R.id.tv_pop_order).setTextColor(unselectedColor)
            }
            itemView.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (itemClickListener != null){
                        // The listener gets the position and name captured when this row was
                        // bound; with no listener set, the tap does nothing.
                        itemClickListener?.onOrderClick(position, orderBean.categoryName)
                    }
                }
            })
        }
        }

    fun setOnItemClickListener(onItemClick: OnItemClick) {
        itemClickListener = onItemClick

    }
    interface  OnItemClick{
        fun onOrderClick(position: Int, categoryName: String)
    }
}
