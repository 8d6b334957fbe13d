/*
 * Shows a list of category titles and styles each row from its bean's isSelect flag. It reports a
 * tap by row position. Colors are resolved once when the adapter is built, and each bind
 * re-applies either the selected or the unselected styling. A tap only calls the registered
 * OnItemClick and never changes isSelect, so the caller must update the beans and refresh the list
 * to move the highlight.
 */
package com.ralbetra.shop.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.TitleBean

class ClassifyTitleAdapter (context: Context, list:List<TitleBean>) : CommonRecyclerAdapter<TitleBean>(context, list) {

    private var selectedColor: Int
    private var normalColor: Int
    private var backgroundColor: Int

    /**
     * Colors are looked up once here and reused for every bind instead of being fetched per row.
     */
    init {
        selectedColor = context.resources.getColor(R.color.font_main_color)
        normalColor = context.resources.getColor(R.color.my_font_color)
        backgroundColor = context.resources.getColor(R.color.color_F6F7F7)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<TitleBean> {
        return createTitleHolder(parent, viewType)
    }

    private var clickListener: OnItemClick? = null

    fun createTitleHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<TitleBean> {
        val  view: View = mInflater!!.inflate(R.layout.item_classify_title, parent, false)
        return ClassifyTitleHodler(view)
    }

    inner class ClassifyTitleHodler(itemView: View) : CommonRecyclerHolder<TitleBean>(itemView) {

        @SuppressLint("ResourceAsColor")
        override fun onBindViewHolder(position: Int, datas: ArrayList<TitleBean>) {
            val bean = datas.get(position)

            itemView.findViewById<TextView>(R.id.tv_title).text = bean.name
            val paint = itemView.findViewById<TextView>(R.id.tv_title).paint

            // Both branches set every styled property (text color, line visibility, background,
            // bold), so a recycled row never keeps the look of the bean it showed before.
            if (bean.isSelect) {
                itemView.findViewById<TextView>(R.id.tv_title).setTextColor(selectedColor)

                itemView.findViewById<TextView>(R.id.tv_line).setVisibility(View.VISIBLE)
                itemView.setBackgroundResource(R.drawable.bg_right_line_white)
                paint.isFakeBoldText = true
            } else {
                itemView.findViewById<TextView>(R.id.tv_title).setTextColor(normalColor)
                itemView.setBackgroundColor(backgroundColor)
                itemView.findViewById<TextView>(R.id.tv_line).setVisibility(View.INVISIBLE)
                itemView.setBackgroundResource(R.drawable.bg_right_line_gray)
                paint.isFakeBoldText = false
            }

            // The listener captures the position passed to this bind. If no OnItemClick has been
            // set through setOnItemClick, taps are ignored.
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    if (clickListener != null) {
                        clickListener?.onTitleClick(position)
                    }
                }
            })
        }
    }

    fun setOnItemClick(onItemClick: OnItemClick) {
        this.clickListener = onItemClick
    }

    interface OnItemClick {
        fun onTitleClick(position: Int)
    }
}
