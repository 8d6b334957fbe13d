package com.ralbetra.park.business.data.bean

/**
 * Every field may be null; equality compares all five fields by value.
 */
data class GoodsInfoBean(
    var avatarUrl: String?,//导购头像
    var guideMobile: String?,//导购手机号
    var guideName: String?,//导购名字
    var shopMiniProgramCode: String?,//门店小程序码
    var tagInfo: GoodsInfoTag?// 商品详情标签
        )
