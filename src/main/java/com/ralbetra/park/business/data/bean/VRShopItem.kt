/*
 * Holds one shop entry as a data class, with nullable scores, distance, text fields, ids and
 * lists; the generated equality, hash and copy cover every property.
 */
package com.ralbetra.park.business.data.bean

/**
 * Only labelText and labelNum are read-only and non-null, so every constructor call must supply
 * both.
 */
data class VRShopItem(
        var analysisScore: Double?,
        var customizeScore: Double?,
        var distance: Double?,
        var distanceScore: Double?,
        var createTime: String?,
        var logo: String?,
        var mallName: String?,
        var shopDesc: String?,
        var shopName: String?,
        var shopUrl: String?,
        var uniqueId: String?,
        var address: String?,
        var id: Int?,
        var relId: Int?,
        var shopId: Int?,
        var imgUrlList: ArrayList<String>?,
        var labelVOList: ArrayList<VRLabel>?,
        val labelText: String,
        val labelNum: Int
)
