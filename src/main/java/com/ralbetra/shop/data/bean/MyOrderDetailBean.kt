package com.ralbetra.shop.data.bean

/**
 * This is a plain class, not a data class, so equality is by identity. orderStatus is the only
 * field that can change after construction.
 */
class MyOrderDetailBean(
    val amount:Double,//产品总金额
    val goodsId:Int,//产品ID
    val imgUrl:String,//产品缩略图URL
    val mallName:String,//商城名称
    val goodsName:String,//产品名称
    val orderCode:String,//订单号
    val orderCreateTime:String,//订单创建时间（下单时间）
    val orderPaymentTime:String,//支付时间（支付时间）
    var orderStatus:Int,//订单状态
    val orderStatusDesc:String,//订单状态中文描述
    val shopAddress:String,//门店地址
    val shopName:String,//门店名称
    val shopUniqueId:String,//门店ID
    val tagId:Int, //标签ID
    val userRemark:String,//备注
    val username:String,//用户名称
    val logo: String,
    val orderType: Int


)
