/*
 * Holds one shop's details as a single mutable Kotlin data class: text fields and image keys or
 * URLs, mall, floor and city identifiers, counts, coordinates, display flags and a list of labels.
 */
package com.ralbetra.park.business.data.bean

/**
 * No property has a default, so every constructor call must pass all 37 arguments, even if only as
 * null. Since all are nullable, readers must null-check each one. Equality, hashing and copy
 * compare every one of these properties, including the label list.
 */
data class ShopInfoMode(
        var actImgUrl: String?,
        var address: String?,
        var categoryIds: String?,
        var cityName: String?,
        var description: String?,
        var deskTopLoadingImgKey: String?,
        var desktop_loading_picture: String?,
        var detailDesc: String?,
        var floorName: String?,
        var floorNo: String?,
        var floorPlanKey : String?,
        var floorUrl : String?,
        var logo: String?,
        var logoKey: String?,
        var mallName: String?,
        var mobile: String?,
        var modelPath: String?,
        var modelUniqueId: String?,
        var phoneLoadingImgKey: String?,
        var phone_loading_picture: String?,
        var planUrl : String?,
        var shopName: String?,
        var shopUniqueId: String?,
        var shortDesc: String?,
        var shopCategory: String?,
        var cityId: Int?,
        var guideCount: Int?,
        var mallId: Int?,
        var orientationCount: Int?,
        var panorama_icon_id: Int?,
        var tagCount: Int?,
        var latitude: Double?,
        var longitude: Double?,
        var display: Boolean?,
        var enableRealTime: Boolean?,
        var showRealTime: Boolean?,
        var labelVOList: List<ShopInfoLabel>?
)
