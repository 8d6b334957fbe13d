/*
 * Holds one page of goods with its paging counts; every field is nullable and mutable.
 */
package com.ralbetra.shop.data.bean

data class NewHomeBean(
    var pageNum: Int?,
    var pageSize: Int?,
    var pages: Int?,
    var similarRecommendFlag: Int?,
    var total: Int?,
    var list: List<ShopGoodsDetailBean>?
)
