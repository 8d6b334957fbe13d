package com.ralbetra.park.business.data.bean

import androidx.annotation.Keep

/**
 * Kept from code shrinking so these field names stay unchanged at runtime.
 */
@Keep
class GoodsBean (
    var goodsInfo: GoodsInfo,// 商品信息
    var shopName: String,//门店名称
    var shopUniqueId: String,//门店唯一标识
    var tagImgUrl: String,//	标签图片
    var mallName: String//商场名称
)
