/*
 * Holds one goods record as a plain value with no behaviour: text fields, prices, three levels of
 * category ids and names, flags, and lists of image and video entries.
 */
package com.ralbetra.park.business.data.bean

/**
 * Every property is a nullable var, so readers must null-check each one, and any holder can change
 * it later. Prices are strings, while depositAmount is a Double. As a data class, its equals,
 * hashCode, toString and copy cover all properties, and the lists are compared by content.
 */
data class GoodsInfoDetails(
    var detailDesc: String?,
    var firstClassCategoryName: String?,
    var goodsColor: String?,
    var goodsDesc: String?,
    var goodsDiscountPrice: String?,
    var goodsMaterial: String?,
    var goodsName: String?,
    var goodsOrigin: String?,
    var goodsPrice: String?,
    var goodsSpec: String?,
    var secondClassCategoryName: String?,
    var shortDesc: String?,
    var thirdClassCategoryName: String?,
    var canDeposit: Boolean?,
    var hotGoodsFlag: Boolean?,
    var customizeScore: Double?,
    var depositAmount: Double?,
    var firstClassCategoryId: Int?,
    var goodsId: Int?,
    var secondClassCategoryId: Int?,
    var thirdClassCategoryId: Int?,
    var goodsDetailImgKeyList: MutableList<String>?,
    var goodsDetailImgUrlList: MutableList<String>?,
    var goodsImgKeyList: MutableList<String>?,
    var goodsImgUrlList: MutableList<String>?,
    var goodsVideoKeyList: MutableList<String>?,
    var goodsVideoUrlList: MutableList<String>?,
    var labelVOList: MutableList<ShopInfoLabel>?
)
