/*
 * Holds one coupon's data as nullable, mutable properties, so any missing value is null and an
 * instance can be changed after it is built.
 */
package com.ralbetra.shop.data.bean.vr

/**
 * No parameter has a default, so every constructor call must pass all fields, using null where a
 * value is unknown. As a data class, equals, hashCode and copy cover every field, so two items are
 * equal only when all values match. Discount and threshold values come as numbers in discount and
 * thresholdAmount, and also as strings in customDiscount and customThreshold.
 */
data class CouponListForCItem(var couponCode: String?,
                              var couponName: String?,
                              var customDiscount: String?, // 自定义折扣率
                              var customThreshold: String?, // 自定义门槛 eg "满1000元"
                              var goodsName: String?,// 指定商品的名称
                              var mallName: String?, // 商圈名称
                              var shopName: String?,
                              var shopUniqueId: String?,
                              var useDetail: String?,
                              var discount: Double?,
                              var thresholdAmount: Double?,
                              var usedAmount: Double?, // 使用了多少金额
                              var couponId: Int?,
                              var goodsId: Int?,// 指定商品的id
                              var quantity: Int?,
                              var tagId: Int?, // 申请商圈id
                              var takeCount: Int?,
                              var couponStatus: Int?,// 优惠券状态
                              var couponType: Int?, // 优惠券类型
                              var discountType: Int?, // 优惠券显示类型，0或空：没有折扣信息 1：固定折扣 2：优惠金额折扣 3：指定商品
                              var endTimeMill: Long?,
                              var startTimeMill: Long?,
                              var validEndTimeMill: Long?,
                              var validStartTimeMill: Long?,
                              var taken: Boolean?
)
