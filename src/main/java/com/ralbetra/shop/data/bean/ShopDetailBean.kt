/*
 * Describes one shop entry for display, with its images, labels and distance text, using Label
 * from the park business bean package.
 */
package com.ralbetra.shop.data.bean

import com.ralbetra.park.business.data.bean.Label

/**
 * Only id and relId can be reassigned; every other field is fixed once constructed.
 */
class ShopDetailBean(
    var id: Int,
    val shopId: Int,
    var relId: Long,//关联id
    val uniqueId: String,
    val createTime: String,
    val shopUrl: String,//门店图片
    val shopName: String,//门店名称
    val shopDesc: String,//门店描述
    val mallName: String,//商场名称
    val distance: String,
    val labelVOList: List<Label>,//标签列表
    val imgUrlList: List<String>,//图片列表
    val labelText: String,//显示的标签
    val labelNum: Int//标签数量
)
