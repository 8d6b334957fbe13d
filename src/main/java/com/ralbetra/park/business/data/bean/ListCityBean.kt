package com.ralbetra.park.business.data.bean

import com.google.gson.annotations.SerializedName

/**
 *  description : 城市列表数据
 */
data class ListCityBean (
    @SerializedName("generalCityVOList") val generalCityVOList: List<CityVO>,
    @SerializedName("hotCityVOList") val hotCityVOList: List<CityVO>,
    @SerializedName("allCountry") val allCountry: CityVO
)
