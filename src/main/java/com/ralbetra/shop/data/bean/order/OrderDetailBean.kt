/*
 * Carries one order's goods, shop, buyer, payment, status and location fields in a single flat
 * record.
 */
package com.ralbetra.shop.data.bean.order

/**
 * Many fields are nullable, but ids, codes, names, image URL, province, city, address and
 * refundTime must be non-null; goods prices are Float? while amount and fixedAmount are Double?,
 * so mixing them needs conversion.
 */
class OrderDetailBean (
        val shopUniqueId: String,
        val goodsId: Int,
        val tagId: Int,
        val orderCode: String,
        val imgUrl : String,
        val goodsName : String,
        val goodsDesc : String?,
        var goodsSpec : String?,
        var goodsOrigin : String?,
        var goodsColor : String?,
        var goodsMaterial : String?,
        val shopName : String,
        val mallName : String?,
        val shopAddress : String?,
        var goodsPrice : Float?,
        var goodsDiscountPrice : Float?,
        val username: String?,
        val mobile: String?,
        val userRemark : String?,
        val orderCreateTime : String?,
        val orderPaymentTime : String?,
        val amount : Double?,
        val orderStatus : Int,
        val orderStatusDesc : String?,
        val fixedAmount: Double?,
        val orderType: Int,
        val provinceName : String,
        val cityName : String,
        val orderAddress : String,
        val refundTime : String

)
