package com.ralbetra.park.business.data.bean

/**
 * 优惠权益管理
 */
data class CouponManagerItem(
    var couponCode: String?,//优惠券编码
    var couponName: String?,
    var customDiscount: String?,//自定义优惠
    var customThreshold: String?,//自定义门槛
    var goodsName: String?,//兑完商品名
    var mallName: String?,//项目名称
    var shopName: String?,//商户名称
    var shopUniqueId: String?,//店铺编号
    var useDetail: String?,
    var discount: Double?,
    var thresholdAmount: Double?,//满
    var usedAmount: Double?,//已消耗
    var couponId: Int?,//优惠券ID
    var goodsId: Int?,//兑完商品id
    var quantity: Int?,//发行总量
    var tagId: Int?,
    var takeCount: Int?,//领取数量
    var couponStatus: Int?, //优惠券状态
    var couponType: Int?,
    var discountType: Int?,
    var endTimeMill: Long?,
    var startTimeMill: Long?,
    var validEndTimeMill: Long?,//有效期结束时间
    var validStartTimeMill: Long?,//有效期开始时间
    var taken: Boolean? // 已领取标志
)
