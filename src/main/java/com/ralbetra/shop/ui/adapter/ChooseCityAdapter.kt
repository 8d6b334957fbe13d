/*
 * Builds a city-picker list from CityWrapperBean rows and picks each row's layout and holder from
 * the row's type: 0 is a plain city, 1 a divider label, 2 the location header and 3 a hot-city
 * strip. Any other type falls back to the plain city row. Plain rows and the header pass a CityVO
 * to selectCity, and the hot-city row nests a ChooseCityHotAdapter that does the same. The header
 * starts a location request each time it is bound, through the shared LocationClientUtils
 * instance, and writes any city it gets into BaseManager. saveSelectedCity then matches that name
 * against the cached city list to store the bean and city code that the header's click reads back.
 */
package com.ralbetra.shop.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.tools.LocationClientUtils
import com.ralbetra.shop.R
import com.ralbetra.park.business.data.bean.CityVO
import com.ralbetra.shop.data.bean.CityWrapperBean
import com.ralbetra.shop.data.bean.ListCityBean

class ChooseCityAdapter(context: Context, list: MutableList<CityWrapperBean>?) :
    CommonRecyclerAdapter<CityWrapperBean>(context, list) {
    /**
     * Assigned once in init from LocationClientUtils.getInstance() and used by every bind of the
     * header row.
     */
    private var locationUtils: LocationClientUtils
    override fun onCreateViewHolder(group: ViewGroup, i: Int): CommonRecyclerHolder<CityWrapperBean> {
        return createHolder(group, i)
    }

    fun createHolder(parent: ViewGroup, i: Int): CommonRecyclerHolder<CityWrapperBean> {
        return when (i) {
            0 -> {
                val view = mInflater!!.inflate(R.layout.item_city, parent, false)
                SearchCityVh(view)
            }
            1 -> {
                val view = mInflater!!.inflate(R.layout.item_city_divider, parent, false)
                SearchCityDividerVh(view)
            }
            2 -> {
                val view = mInflater!!.inflate(R.layout.item_choose_header, parent, false)
                SearchHeaderVh(view)
            }
            3 -> {
                val view = mInflater!!.inflate(R.layout.item_hot_city, parent, false)
                SearchHotCityVh(view)
            }
            else -> {
                // An unknown type gets the plain city row instead of failing, so it still needs a
                // cityVo for its click.
                val view = mInflater!!.inflate(R.layout.item_city, parent, false)
                SearchCityVh(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This value arrives as i in createHolder, so a row's type must be 0 to 3 to get its own
        // layout.
        return mData[position].type
    }

    inner class SearchCityVh(itemView: View) :
        CommonRecyclerHolder<CityWrapperBean>(itemView) {
        override fun onBindViewHolder(
            position: Int,
            datas: ArrayList<CityWrapperBean>
        ) {
            val bean = datas[position]
            (itemView.findViewById(R.id.item_city_tv) as TextView)
                .text = bean.cityVo?.cityName
            // Only the text view takes the tap, not the whole row, and cityVo is force-unwrapped,
            // so a type-0 row needs a non-null cityVo.
            itemView.findViewById<TextView>(R.id.item_city_tv).setOnClickListener {
                selectCity(mContext!!, bean.cityVo!!, false)
            }
        }

    }

    inner class SearchHotCityVh(itemView: View) :
        CommonRecyclerHolder<CityWrapperBean>(itemView) {
        override fun onBindViewHolder(
            position: Int,
            datas: ArrayList<CityWrapperBean>
        ) {
            val bean = datas[position]
            // A new hot adapter is built from this row's cityVoList on every bind, and its clicks
            // call selectCity with showButton true.
            val adapter = ChooseCityHotAdapter(mContext!!, bean.cityVoList)
            (itemView.findViewById(R.id.search_recycler_hot) as RecyclerView).adapter = adapter
        }
    }

    inner class SearchHeaderVh(itemView: View) :
        CommonRecyclerHolder<CityWrapperBean>(itemView) {
        override fun onBindViewHolder(
            position: Int,
            datas: ArrayList<CityWrapperBean>
        ) {
            val searchCityLocation = itemView.findViewById<TextView>(R.id.search_city_location)
            // Shows the last stored location city at once, and the callback below replaces it when
            // a city is found.
            searchCityLocation.text = BaseManager.userLocationCity
            // Called on every bind of the header, so rebinding the row starts a new request with a
            // new callback.
            locationUtils.startLocation(
                mContext
            ) { bean ->
                if (bean != null && !TextUtils.isEmpty(bean.city)) {
                    BaseManager.userLocation = GsonUtils.toJson(bean)
                    // userLocationCity must be set before saveSelectedCity, because that method
                    // matches cached cities by this name.
                    BaseManager.userLocationCity = bean.city
                    (itemView.findViewById(R.id.search_city_location) as TextView)
                        .text = bean.city
                    //保存最新定位城市到缓存
                    saveSelectedCity()
                    ToastUtil.showSuccessToast(
                        "" + bean.city + bean.address, mContext!!
                    )
                } else {
                    // A null bean or an empty city leaves every stored location value unchanged.
                    ToastUtil.showSuccessToast("", mContext!!)
                }
            }
            itemView.findViewById<TextView>(R.id.search_city_relocation)
                .setOnClickListener {
                    locationUtils.startClient()
                    UMengEventUtils.sendEvent(
                        mContext!!, ""
                    )
                }
            itemView.setOnClickListener {
                // Decodes the stored city JSON into a CityVO, and userLocationCityBean is
                // force-unwrapped, so it must already be saved, for example by saveSelectedCity.
                selectCity(
                    mContext!!,
                    GsonUtils.fromJson(BaseManager.userLocationCityBean!!, CityVO::class.java),
                    false
                )
            }
        }
    }

    /**
     * Scans generalCityVOList in the cached ListCityBean for the first entry whose cityName equals
     * the current location city, then stores it as JSON and its id as the city code. If no entry
     * matches, allCountry is stored instead. For example, a located city missing from the list
     * gives the allCountry bean and id. cacheCity must be non-null.
     */
    private fun saveSelectedCity() {
        val cityList = GsonUtils.fromJson(
            BaseManager.cacheCity!!, ListCityBean::class.java
        )
        for (tmp in cityList.generalCityVOList) {
            if (tmp.cityName == BaseManager.userLocationCity) {
                BaseManager.userLocationCityBean = GsonUtils.toJson(tmp)
                BaseManager.userLocationCityCode = tmp.id.toString()
                // Returning here means the first of any duplicate names wins, and the allCountry
                // fallback is skipped.
                return
            }
        }
        BaseManager.userLocationCityBean = GsonUtils.toJson(cityList.allCountry)
        BaseManager.userLocationCityCode = cityList.allCountry.id.toString()
    }

    inner class SearchCityDividerVh(itemView: View) :
        CommonRecyclerHolder<CityWrapperBean>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<CityWrapperBean>) {
            val bean = datas[position]
            val tvDivider = itemView.findViewById<TextView>(R.id.item_city_divider_tv)
            // A divider row shows only the wrapper's name and takes no click.
            tvDivider.text = bean.name
        }

    }

    init {
        locationUtils = LocationClientUtils.getInstance()
    }
}
