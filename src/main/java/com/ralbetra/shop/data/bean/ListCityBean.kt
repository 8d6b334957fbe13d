/*
 * Groups CityVO entries into general and hot lists, plus one allCountry entry.
 */
package com.ralbetra.shop.data.bean

import com.google.gson.annotations.SerializedName
import com.ralbetra.park.business.data.bean.CityVO

/**
 * Each SerializedName matches its property name, so Gson maps these JSON keys one to one.
 */
data class ListCityBean(
    @SerializedName("generalCityVOList") val generalCityVOList: List<CityVO>,
    @SerializedName("hotCityVOList") val hotCityVOList: List<CityVO>,
    @SerializedName("allCountry") val allCountry: CityVO
)
