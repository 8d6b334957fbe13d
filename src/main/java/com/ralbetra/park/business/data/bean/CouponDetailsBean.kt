/*
 * Holds one coupon's details as a data class with no behaviour of its own. Every property is a
 * nullable var, so any field may be absent and callers must null-check it. The generated equals,
 * hashCode, copy and toString cover all constructor properties.
 */
package com.ralbetra.park.business.data.bean

/**
 * Amounts such as discount and thresholdAmount are Double, while customDiscount and
 * customThreshold are separate String values, and the time fields are Long.
 */
data class CouponDetailsBean(var couponCode: String?
                             , var couponName: String?
                             , var customDiscount: String?
                             , var customThreshold: String?
                             , var goodsName: String?
                             , var mallName: String?
                             , var shopName: String?
                             , var shopUniqueId: String?
                             , var useDetail: String?
                             , var discount: Double?
                             , var thresholdAmount: Double?
                             , var usedAmount: Double?
                             , var couponId: Int?
                             , var goodsId: Int?
                             , var quantity: Int?
                             , var tagId: Int?
                             , var takeCount: Int?
                             , var couponType: Int?
                             , var discountType: Int?
                             , var endTimeMill: Long?
                             , var startTimeMill: Long?
                             , var validEndTimeMill: Long?
                             , var validStartTimeMill: Long?
                             , var taken: Boolean?
                             )
