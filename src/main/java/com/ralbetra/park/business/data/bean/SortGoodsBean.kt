/*
 * Groups a shop name with nullable, mutable lists of goods and categories.
 */
package com.ralbetra.park.business.data.bean

data class SortGoodsBean(
    var shopName: String?,
    var goodsDetailList: MutableList<SortGoodsDetail>?,
    var goodsSortList: MutableList<SortGoodsDetail>?,
    var showCategoryVOList: MutableList<SortGoodsCategory>?
)
