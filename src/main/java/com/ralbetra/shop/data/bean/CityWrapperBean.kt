package com.ralbetra.shop.data.bean

import com.ralbetra.park.business.data.bean.CityVO

/**
 * One row of the city list: type 0 a city, 1 a letter heading, 2 the current city, 3 the hot
 * cities. Rows are equal when type and name are, so a heading can be found by its letter.
 */
class CityWrapperBean(var type: Int,
                      var name: String?,
                      var cityVo: CityVO?,
                      var cityVoList: List<CityVO>?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CityWrapperBean
        return type == other.type && name == other.name
    }

    override fun hashCode(): Int = 31 * type + (name?.hashCode() ?: 0)
}
