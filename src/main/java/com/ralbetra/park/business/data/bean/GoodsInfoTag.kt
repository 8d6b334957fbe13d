package com.ralbetra.park.business.data.bean

/**
 * @Description 商品信息标签
 */
data class GoodsInfoTag(
    var address: String?,
    var couponId: String?,
    var couponRemark: String?,
    var goodsRemark: String?,
    var groupId: String?,
    var mallCode: String?,
    var mallName: String?,
    var shopName: String?,
    var shopUniqueId: String?,
    var tagImgUrl: String?,
    var shopCategory: String?,
    var iconId: Int?,
    var id: Int?,
    var panoramaId: Int?,
    var tagType: Int?,
    var collect: Boolean?,
    var coupon: Boolean?,
    var goodsInfo: GoodsInfoDetails?
)
