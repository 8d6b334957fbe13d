/*
 * Pairs a nullable numeric code with a nullable name, and both can be reassigned.
 */
package com.ralbetra.park.business.data.bean

data class SortGoodsDetail(
    var code: Int?,
    var name: String?
)
