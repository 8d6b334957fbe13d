/*
 * Carries a goods list query with location, mall, order, paging, label and category filters; key
 * and price default to empty strings, while cityCode and scourceType may be null.
 */
package com.ralbetra.shop.data.bean

class GoodsRequestBean(var lat: Double,
                       var lon: Double,
                       var mallCode: Int,
                       var order: Int,
                       var pageNo: Int,
                       var pageSize: Int,
                       var sceneLabels: List<Int>,
                       var showCategoryId: Int,
                       var styleLabels: List<Int>,
                       var key: String = "",
                       var searchType: Int,
                       var price: String = "",
                       var cityCode: String?,
    var scourceType: String?)
