/*
 * Lists malls with their distance and marks the selected one with a distinct color and a check
 * icon. Taps go to the registered OnItemClick as the mall's code, name and row position.
 * replaceData swaps the whole list and redraws every row. Selection is read from each bean's
 * isSelect and never changed here, so callers update the beans before refreshing.
 */
package com.ralbetra.shop.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.MallBean

class MallAdapter (context: Context, list:List<MallBean>) : CommonRecyclerAdapter<MallBean>(context, list) {

    private var selectedColor: Int
    private var normalColor: Int

    init {
        selectedColor = context.resources.getColor(R.color.color_C86868)
        normalColor = context.resources.getColor(R.color.my_font_color)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<MallBean> {
        return createMallHolder(parent, viewType)
    }

    private var clickListener: OnItemClick? = null

    fun createMallHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<MallBean> {
        val  view: View = mInflater!!.inflate(R.layout.item_mall, parent, false)
        return OrderHodler(view)
    }

    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<MallBean>(itemView) {

        @SuppressLint("ResourceAsColor")
        override fun onBindViewHolder(position: Int, datas: ArrayList<MallBean>) {
            val bean = datas.get(position)

            itemView.findViewById<TextView>(R.id.tv_mall).text = bean.mallName
            // Distance is shown as its value followed by km, e.g. a distance of 2 shows as 2km.
            itemView.findViewById<TextView>(R.id.tv_distance).text = "${bean.distance}km"

            // Each branch sets both text colors and the icon visibility, so recycled rows never
            // keep a previous mall's highlight. GONE also removes the icon's space from the row.
            if (bean.isSelect) {
                itemView.findViewById<TextView>(R.id.tv_mall).setTextColor(selectedColor)
                itemView.findViewById<TextView>(R.id.tv_distance).setTextColor(selectedColor)
                itemView.findViewById<ImageView>(R.id.iv_select).setVisibility(View.VISIBLE)
            } else {
                itemView.findViewById<TextView>(R.id.tv_mall).setTextColor(normalColor)
                itemView.findViewById<TextView>(R.id.tv_distance).setTextColor(normalColor)
                itemView.findViewById<ImageView>(R.id.iv_select).setVisibility(View.GONE)
            }

            // Taps are dropped while no listener is set. The reported position is the one this row
            // was bound with.
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    if (clickListener != null) {
                        clickListener!!.onMallClick(bean.mallCode, bean.mallName, position)
                    }
                }
            })
        }
    }

    /**
     * Clears and refills the adapter's existing list rather than replacing it, then redraws all
     * rows.
     */
    fun replaceData(list: List<MallBean>) {
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClick(onItemClick: OnItemClick) {
        this.clickListener = onItemClick
    }

    interface OnItemClick {
        fun onMallClick(mallCode: Int, mallName: String, position: Int)
    }
}
