/*
 * Groups a goods update: commit and coupon flags, coupon text, three numeric ids, and nested tag
 * and goods details.
 */
package com.ralbetra.park.business.data.bean.shopmanager

/**
 * tagDetail accepts TagDetailBean only, not TagDetailBean2.
 */
data class UpdateGoodsBean(val commit: Boolean,
                           val coupon: Boolean,
                           val couponId: String,
                           val couponRemark: String,
                           val iconId: Int,
                           val tagId: Int,
                           val userId: Int,
                           val tagDetail:TagDetailBean,
                           val goodsDetail:UpdateGoodsDetailBean)
