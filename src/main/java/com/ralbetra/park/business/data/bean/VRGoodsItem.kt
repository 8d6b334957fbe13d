/*
 * Holds one goods entry with nullable shop, goods and score fields, non-null tag status, hot flag
 * and label data, plus a mutable selection flag for multi-select.
 */
package com.ralbetra.park.business.data.bean

import java.io.Serializable

/**
 * Only selected has a default, so callers pass every other field. Equality and hashCode include
 * selected, so toggling it changes both. Java serialization also needs each VRLabel in the list to
 * be serializable.
 */
data class VRGoodsItem(
        var canDeposit: Boolean?,
        var createTime: String?,
        var detail: String?,
        var goodsName: String?,
        var imgUrl: String?,
        var mallName: String?,
        var shopName: String?,
        var shopUrl: String?,
        var tagUrl: String?,
        var uniqueId: String?,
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
        var labelVOList: List<VRLabel>?,
        var tagStatus: Int,
        var hotGoodsFlag: Boolean,
        val labelText: String, // 标签
        val labelNum: Int,
        //多选功能的选中标志位
        var selected:Boolean = false):Serializable
