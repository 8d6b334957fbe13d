/*
 * Bundles coupon, commit and id fields with nested tag and goods details into one value-compared
 * data object.
 */
package com.ralbetra.park.business.data.bean.shopmanager

data class UpdateGoodsBean2 (
    val commit: Boolean,
    val coupon: Boolean,
    val couponId: String,
    val couponRemark: String,
    val iconId: Int,
    val tagId: Int,
    val userId: Int,
    val tagDetail: TagDetailBean2,
    val goodsDetail: UpdateGoodsDetailBean2
)
