/*
 * Lists style labels as checkboxes whose checked state comes from each bean's isSelect. A tap is
 * forwarded to the registered OnItemClick as the label's id and name rather than its position.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.StyleLabelBean

class FilterAdapter (context: Context, list:List<StyleLabelBean>) : CommonRecyclerAdapter<StyleLabelBean>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<StyleLabelBean> {
        return createLabelHolder(parent, viewType)
    }

    private var clickListener: OnItemClick? = null

    fun createLabelHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<StyleLabelBean> {
        val  view: View = mInflater!!.inflate(R.layout.item_label, parent, false)
        return OrderHodler(view)
    }

    inner class OrderHodler(itemView: View) : CommonRecyclerHolder<StyleLabelBean>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<StyleLabelBean>) {
            val bean = datas.get(position)
            itemView.findViewById<CheckBox>(R.id.tv_label_name).text = bean.labelName
            // Checked state is reset from the bean on every bind, so recycled rows do not carry
            // over another label's state.
            itemView.findViewById<CheckBox>(R.id.tv_label_name).isChecked = bean.isSelect

            // A CheckBox flips its own checked state when clicked, but the bean is not touched
            // here, so the next bind restores bean.isSelect unless the listener updates the bean.
            // With no listener set, taps only toggle the box.
            itemView.findViewById<CheckBox>(R.id.tv_label_name).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (clickListener != null) {
                        clickListener?.onLabelClick(bean.id, bean.labelName)
                    }
                }
            })
        }
    }

    fun setOnItemClick(onItemClick: OnItemClick) {
        this.clickListener = onItemClick
    }

    interface OnItemClick {
        fun onLabelClick(id: Int, labelName: String)
    }
}
