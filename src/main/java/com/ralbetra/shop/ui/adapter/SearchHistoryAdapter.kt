/*
 * Lists search history strings in item_search_history rows, each with a text and a delete icon.
 * Both parts report taps through the base class's mItemClickListener with the same position, so
 * the receiver tells them apart only by the view it is given: the item_search_del ImageView means
 * delete, the item_tv_history TextView means the entry was chosen. createHolder inflates the row
 * and wraps it in a SearchHistoryVh.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.shop.R

class SearchHistoryAdapter(context: Context, list: MutableList<String>?) :
    CommonRecyclerAdapter<String>(context, list) {

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): CommonRecyclerHolder<String> {
        return createHolder(group, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<String> {
        val view: View = mInflater!!.inflate(R.layout.item_search_history, parent, false)
        return SearchHistoryVh(view)
    }

    inner class SearchHistoryVh(itemView: View) : CommonRecyclerHolder<String>(itemView) {
        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<String>) {
            val history = datas[position]
            itemView.findViewById<TextView>(R.id.item_tv_history).text = history
            // Each listener is set again on every bind, replacing the one for the row's previous
            // item, so a reused row reports the position it now shows.
            itemView.findViewById<ImageView>(R.id.item_search_del).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mItemClickListener?.onItemClick(position, itemView.findViewById<ImageView>(R.id.item_search_del))
                }
            })
            itemView.findViewById<TextView>(R.id.item_tv_history).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mItemClickListener?.onItemClick(position, itemView.findViewById<TextView>(R.id.item_tv_history))
                }
            })
        }
    }
}
