/*
 * Holds one category entry with nullable identifiers, name and update time.
 */
package com.ralbetra.park.business.data.bean

data class SortGoodsCategory(
    var goodsId: Int?,
    var id: Int?,
    var categoryName: String?,
    var updateTime: String?
)
