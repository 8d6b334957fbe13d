/*
 * Holds two nullable, mutable lists of CouponListForCItem: goodsCouponList and shopCouponList.
 */
package com.ralbetra.shop.data.bean.vr

data class CouponListForCBean(var goodsCouponList: MutableList<CouponListForCItem>?,
                              var shopCouponList: MutableList<CouponListForCItem>?)
