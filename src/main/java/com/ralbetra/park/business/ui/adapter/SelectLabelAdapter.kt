/*
 * Shows a list of labels, each row with its name and a check icon that is visible only when the
 * label is selected. The adapter inflates one row layout per holder, and the holder fills it from
 * the bean at the bound position. Row taps are passed as that position to a listener set through
 * setClickListener. The caller therefore decides how selection changes and must refresh the list
 * itself.
 */
package com.ralbetra.park.business.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.SelectLabelBean
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder

class SelectLabelAdapter(context: Context, list: List<SelectLabelBean>) : CommonRecyclerAdapter<SelectLabelBean>(context, list) {
    /**
     * Optional; while it is unset, row taps do nothing.
     */
    private var mOnItemClick: OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<SelectLabelBean> {
        val view = mInflater!!.inflate(R.layout.business_item_select_label, parent, false)
        return ViewHolder(view)
    }

    fun setClickListener(clickListener: OnClickListener) {
        mOnItemClick = clickListener
    }

    //自定义的监听接口
    interface OnClickListener {
        fun onItemClick(position: Int)
    }

    inner class ViewHolder (itemView: View) : CommonRecyclerHolder<SelectLabelBean>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<SelectLabelBean>) {
            val bean = datas[position]
            val tvName = itemView.findViewById<TextView>(R.id.tv_label_name)
            tvName!!.text = bean.labelName
            // Both branches set the visibility, so a recycled row never keeps the icon state of
            // the label it showed before. GONE also frees the icon's space.
            if (bean.isSelect) {
                val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
                ivSelect!!.visibility = View.VISIBLE
            } else {
                val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
                ivSelect!!.visibility = View.GONE
            }
            // The lambda captures the position from this bind, so it stays correct only until the
            // list changes without a rebind.
            itemView.setOnClickListener {
                if (mOnItemClick != null) {
                    mOnItemClick?.onItemClick(position)
                }
            }
        }
    }
}
