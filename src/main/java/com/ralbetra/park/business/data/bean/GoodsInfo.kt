package com.ralbetra.park.business.data.bean

import androidx.annotation.Keep

/**
 * labelList may be null; both prices are held as strings, not numbers.
 */
@Keep
class GoodsInfo (
    var labelList: List<Label>?,//商品标签
    var goodsName: String,//商品名称
    var goodsDiscountPrice: String,//商品优惠价格
    var goodsPrice: String,//商品原价
    var goodsDesc: String,//商品描述
    val discountRate: Double          //折扣率
)
