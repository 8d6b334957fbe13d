/*
 * Lists CityVO entries by cityName in item_city rows and reports taps through the base class's
 * mItemClickListener, passing the bound position and the whole row view. onCreateViewHolder hands
 * off to createHolder, which inflates the row and wraps it in a SearchCityVh.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.shop.R
import com.ralbetra.park.business.data.bean.CityVO

class SearchCityAdapter(context: Context, list: MutableList<CityVO>?) :
    CommonRecyclerAdapter<CityVO>(context, list) {

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): CommonRecyclerHolder<CityVO> {
        return createHolder(group, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<CityVO> {
        val view: View = mInflater!!.inflate(R.layout.item_city, parent, false)
        return SearchCityVh(view)
    }

    inner class SearchCityVh(itemView: View) : CommonRecyclerHolder<CityVO>(itemView) {
        override fun onBindViewHolder(position: Int, datas: java.util.ArrayList<CityVO>) {
            val vo = datas[position]
            itemView.findViewById<TextView>(R.id.item_city_tv).text = vo.cityName
            // The listener is set again on every bind, replacing the one from the row's previous
            // item, so a recycled row reports its current position; when mItemClickListener is
            // null the tap is ignored.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mItemClickListener?.onItemClick(position, itemView)
                }
            })
        }
    }
}
