/*
 * Holds one goods record that combines goods, shop and mall details with a distance and several
 * analysis and custom scores. Every property is a nullable var, so any absent value stays null.
 */
package com.ralbetra.park.business.data.bean

/**
 * Data class equality, hashing and copy cover all 22 properties, including the label list.
 */
data class HotMoneyItem(
    var createTime: String?,
    var detail: String?,
    var goodsName: String?,
    var imgUrl: String?,
    var mallName: String?,
    var shopName: String?,
    var shopUrl: String?,
    var tagUrl: String?,
    var uniqueId: String?,
    var canDeposit: Boolean?,
    var distance: Double?,
    var distanceScore: Double?,
    var goodsAnalysisScore: Double?,
    var goodsCustomizeScore: Double?,
    var shopAnalysisScore: Double?,
    var shopCustomizeScore: Double?,
    var goodsId: Int?,
    var id: Int?,
    var relId: Int?,
    var shopId: Int?,
    var timeScore: Int?,
    var labelVOList: List<VRLabel>?
)
