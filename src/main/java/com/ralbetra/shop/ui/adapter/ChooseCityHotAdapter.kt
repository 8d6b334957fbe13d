/*
 * Shows hot cities as rows of a single layout, each bound to a CityVO's name. It is built by
 * ChooseCityAdapter's hot-city row from that row's cityVoList. Tapping a row calls selectCity with
 * showButton true, which sends the hot-city tracking event and closes the hosting activity with
 * that city as its result.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.shop.R
import com.ralbetra.park.business.data.bean.CityVO

class ChooseCityHotAdapter(context: Context, list: List<CityVO>?) :
    CommonRecyclerAdapter<CityVO>(context, list) {

    override fun onCreateViewHolder(group: ViewGroup, i: Int): CommonRecyclerHolder<CityVO> {
        return createHolder(group, i)
    }

    /**
     * The view type is ignored, and every row uses item_city_hot.
     */
    fun createHolder(parent: ViewGroup, i: Int): CommonRecyclerHolder<CityVO> {
        val view = mInflater!!.inflate(R.layout.item_city_hot, parent, false)
        return SearchCityVh(view)
    }

    inner class SearchCityVh(itemView: View) :
        CommonRecyclerHolder<CityVO>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<CityVO>) {
            val city = datas[position]

            (itemView.findViewById(R.id.item_city_tv) as TextView)
                .text = city.cityName

            itemView.setOnClickListener {
                selectCity(mContext!!, city, true)
            }
        }

    }
}
