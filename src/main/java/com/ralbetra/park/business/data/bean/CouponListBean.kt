/*
 * Holds a nullable list of coupon items with a nullable pages count.
 */
package com.ralbetra.park.business.data.bean

data class CouponListBean(var pages: Int?, var list: List<CouponListItem>?)
