/*
 * Carries the same goods list query fields as GoodsRequestBean plus a brandIds filter; the two
 * share no common supertype, so one cannot be passed where the other is expected.
 */
package com.ralbetra.shop.data.bean

/**
 * When omitted, key and price default to empty strings; cityCode and scourceType accept null.
 */
class GoodsRequestNewBean(var lat: Double,
                          var lon: Double,
                          var mallCode: Int,
                          var order: Int,
                          var pageNo: Int,
                          var pageSize: Int,
                          var sceneLabels: List<Int>,
                          var showCategoryId: Int,
                          var styleLabels: List<Int>,
                          var brandIds: List<Int>,
                          var key: String = "",
                          var searchType: Int,
                          var price: String = "",
                          var cityCode: String?,
    var scourceType: String?)
