/*
 * Holds one coupon entry as mutable, nullable properties, so any field may be missing; it is
 * Serializable so it can travel through Java serialization.
 */
package com.ralbetra.park.business.data.bean

import java.io.Serializable

/**
 * Equality, hashCode and copy cover every constructor property, and every property type is itself
 * serializable.
 */
data class CouponListItem(
    var couponCode: String?,
    var couponName: String?,
    var customDiscount: String?,
    var customThreshold: String?,
    var goodsName: String?,
    var mallName: String?,
    var shopName: String?,
    var shopUniqueId: String?,
    var useDetail: String?,
    var discount: Double?,
    var thresholdAmount: Double?,
    var usedAmount: Double?,
    var couponId: Int?,
    var goodsId: Int?,
    var quantity: Int?,
    var tagId: Int?,
    var takeCount: Int?,
    var couponType: Int?,
    var discountType: Int?,
    var endTimeMill: Long?,
    var startTimeMill: Long?,
    var validEndTimeMill: Long?,
    var validStartTimeMill: Long?,
    var taken: Boolean?,
) : Serializable
