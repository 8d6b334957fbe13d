/*
 * Pairs a nullable page count with a nullable list of CouponRecordItem.
 */
package com.ralbetra.park.business.data.bean

/**
 * Both fields may be null, so callers must check before use.
 */
data class CouponRecordBean(var pages:Int?,var list:List<CouponRecordItem>?)
