package com.ralbetra.shop.data.bean

import com.ralbetra.park.business.data.bean.CityVO

/**
 * One row of the city picker: type 0 a city, 1 a letter header, 2 the current city, 3 the hot
 * cities. Equality is on type and name only, so a header can be found by its letter.
 */
class CityWrapperBean(var type: Int = 0,
                      var name: String?,
                      var cityVo: CityVO? = null,
                      var cityVoList: List<CityVO>? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CityWrapperBean

        if (type != other.type) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }
}
