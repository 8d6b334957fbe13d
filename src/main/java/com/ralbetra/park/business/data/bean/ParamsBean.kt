package com.ralbetra.park.business.data.bean

/**
 * Only time has a default of 0, so every other argument must be passed. avatarUrl, identifier and
 * initialView are non-null even when realTimeId and username are absent. As a plain class, it has
 * no generated equals or toString.
 */
class ParamsBean(
    /**
     * 地址
     */
    var address: String?,
    /**
     *商场名称
     */
    var shopName: String? ,
    /**
     *商品名称
     */
    var goodsName: String?,
    /**
     * 商品原价
     * */
    var goodsPrice: String? ,
    /**
     *折扣价
     */
    var goodsDiscountPrice: String?,
    /**
     * 商场uniqueID
     */
    var shopUniqueId: String?,
    var labels: List<Label>?,
    var tagId: Int,
    /**
     * id (只有点击门店商品消息卡 趣拼拼里面的"和我兴趣相投的人"中 点击头部跳转自己的创拼资料页 才有id)
     */
    var realTimeId: Long?,
    /**
     * username(只有点击门店商品消息卡 趣拼拼里面的"和我兴趣相投的人"中 点击头部跳转自己的创拼资料页 才有id)
     */
    var username: String?,
    /**
     * avatarUrl(只有点击门店商品消息卡 趣拼拼里面的"和我兴趣相投的人"中 点击头部跳转自己的创拼资料页 才有id)
     */
    var avatarUrl: String,
    /**
     * 腾讯聊天IM 标识  (只有点击门店商品消息卡 趣拼拼里面的"和我兴趣相投的人"中 点击头部跳转自己的创拼资料页 才有id)
     */
    var identifier: String,
    var and: String?,
    /**
     *储存商品的url //64位
     */
    var imgUrl: String?,
    var time: Long = 0,
    /***其他用户信息*/
    var initialView: String,
    /** 用户ID或shopid*/
    var userId: Long?,
    /**聊天窗口 创拼匹配消息卡片 参数 startTime (未知是拼货中的哪个开始时间)*/
    var startTime: Long?,
    /**聊天窗口 创拼匹配消息卡片 参数 timeout (未知是拼货中的哪个有效时长)*/
    var timeout: Long?,
    /**聊天窗口 创拼匹配消息卡片 参数 虚拟账号 (未知是拼货中的哪个账号)*/
    var virtualAccount: String?,
    /**聊天窗口 创拼匹配消息卡片 参数 折扣率*/
    var discountRate: Double,
    /**聊天窗口 创拼匹配消息卡片 参数 拼货id*/
    var tid: String?
) {


}
