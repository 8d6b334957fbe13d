/*
 * Holds one product's details, prices and deposit settings for an order.
 */
package com.ralbetra.shop.data.bean.order

/**
 * Prices are Strings while deposit and fixed amounts are Doubles; only those three var fields can
 * change later.
 */
class GoodsDetailInfo(
        val goodsId: Int,
        val goodsName: String,
        val goodsDesc: String,
        val goodsSpec: String,
        val goodsOrigin: String,
        val goodsColor: String,
        val goodsMaterial: String,
        var depositAmount: Double,
        val canDeposit: Boolean,
        var goodsPrice: String,
        var goodsDiscountPrice: String,
        val orderType: Int,
        val fixedAmount: Double
)
