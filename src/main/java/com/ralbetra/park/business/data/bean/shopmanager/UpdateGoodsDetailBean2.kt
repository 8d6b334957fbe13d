/*
 * Holds the same goods fields as UpdateGoodsDetailBean, except that fixedAmount replaces mount and
 * there is no operate flag; UpdateGoodsBean2 nests it as goodsDetail.
 */
package com.ralbetra.park.business.data.bean.shopmanager

/**
 * Not a data class, so equality is by reference and there is no copy method.
 */
class UpdateGoodsDetailBean2 (
    val canDeposit: Boolean,
    val customizeScore: Int,
    val depositAmount: String,
    val fixedAmount: String,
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
    val orderType: Int,
    val productLabelIds: List<Int>,
    val secondClassCategoryId: Int,
    val shortDesc: String,
    val thirdClassCategoryId: Int,
    val discountRate: Double


)
