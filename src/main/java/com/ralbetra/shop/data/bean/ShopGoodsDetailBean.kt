/*
 * Carries one goods style's detail with its shop, mall, label and price data; it does nothing
 * beyond storing the constructor values.
 */
package com.ralbetra.shop.data.bean

import com.ralbetra.park.business.data.bean.Label

/**
 * Only id, tagId, relId and the two lists can be reassigned, and the lists can also change in
 * place; fixedAmount is the only nullable field, and goodsDiscountPrice is text while goodsPrice
 * is a number.
 */
class ShopGoodsDetailBean(
    val canDeposit: Boolean,     //是否可以支付定金
    val distance: Float,
    var id: Long, //款式Id
    var tagId: Long,
    var relId: Long,
    val tagUrl: String,//头像
    val goodsId: Long,//商品Id
    val goodsName: String,//商品名称
    val logo: String,//logo
    val goodsPrice: Double,//商品价格
    val goodsDiscountPrice: String,
    val imgUrl: String,//图片地址
    var labelVOList: MutableList<Label>,
    var imgUrlList: MutableList<String>, //商品图片地址
    val shopId: Int,//店铺Id
    val uniqueId: String,//用户Id
    val createTime: String,
    val shopUrl: String,// 店铺头像
    val shopName: String,//店铺名称
    val shopDesc: String,//店铺描述
    val shopCustomizeImgUrl: String,//店铺头像
    val goodsCustomizeImgUrl: String,//商品头像
    val goodsShortDesc: String,//商品短描述
    val cityName: String,
    val mallName: String,
    val mallCode: Int,
    val labelText: String,//店铺商品标签
    val labelNum: Int,//点赞数量
    val shopInfoUnique: Int,
    val discountRate: Double,
    val fixedAmount: Double?,
    val orderType: Int

)
