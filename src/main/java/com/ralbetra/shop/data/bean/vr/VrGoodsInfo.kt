/*
 * Holds one VR shop goods record with pricing, deposit and discount values, media keys and lists,
 * category and tag ids, labels and coupons; only goodsImgList and orderType are non-null.
 */
package com.ralbetra.shop.data.bean.vr

import com.ralbetra.park.business.data.bean.Label

/**
 * As a data class, equals, hashCode, copy and toString use every constructor property; all fields
 * but orderType are var and can be reassigned.
 */
data class VrGoodsInfo(
    var canDeposit: Boolean?,//是否可缴纳定金
    var collected: Boolean?,
    var createTime: String?,
    var goodsColor: String?,
    var goodsDesc: String?,
    var goodsDetailImgKey: String?,
    var goodsKey: String?,
    var goodsMaterial: String?,
    var goodsName: String?,//商品名称
    var goodsOrigin: String?,
    var goodsSpec: String?,
    var goodsVideoKey: String?,
    var previewImgUrl: String?,
    var depositAmount: Double?,//定金金额
    var discountRate: Double?,//商品折扣
    var goodsDiscountPrice: Double?,//商品折扣价
    var goodsPrice: Double?,//商品退订金地板价
    var fixedAmount: Double?,
    var goodsId: Int?,
    var modelId: Int?,
    var tagId: Int?,
    var tagStatus: Int?,
    var thirdClassCategory: Int?,//商品三级类目
    var goodsImgList: List<String>,
    var goodsVideoList: List<String>?,
    var labelList: List<Label>?,
    var couponList: List<CouponListForCItem>?,
    val orderType: Int
)
