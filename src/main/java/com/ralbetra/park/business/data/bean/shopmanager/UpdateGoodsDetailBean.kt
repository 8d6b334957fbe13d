/*
 * Holds one goods entry's fields as read-only constructor values: prices, deposit and discount
 * figures, category ids, media key lists and labels.
 */
package com.ralbetra.park.business.data.bean.shopmanager

/**
 * Not a data class, so two instances are equal only when they are the same object.
 */
class UpdateGoodsDetailBean (
    val canDeposit: Boolean,
    val customizeScore: Int,
    val depositAmount: String,
    val mount: String,
    val detailDesc: String,
    val firstClassCategoryId: Int,
    val goodsColor: String,
    val goodsDesc: String,
    val goodsPrice: String,
    val goodsDiscountPrice: String,
    val goodsId: Int,
    val goodsDetailImgKeyList: List<String>,
    val goodsMaterial: String,
    val goodsName: String,
    val goodsOrigin: String,
    val goodsSpec: String,
    val goodsVideoKeyList: List<String>,
    val hotGoodsFlag: Boolean,
    val operate: Boolean,
    val orderType: Int,
    val productLabelIds: List<Int>,
    val secondClassCategoryId: Int,
    val shortDesc: String,
    val thirdClassCategoryId: Int,
    val discountRate: Double


)
