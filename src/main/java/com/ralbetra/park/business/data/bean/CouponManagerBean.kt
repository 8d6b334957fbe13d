/*
 * Pairs a page count with a nullable list of coupon-manager items.
 */
package com.ralbetra.park.business.data.bean

data class CouponManagerBean(
    var pages: Int?,
    var list: List<CouponManagerItem>?,
)
