/*
 * Holds a user's identity, contact fields, flags and browse and collect counts.
 */
package com.ralbetra.shop.data.bean

/**
 * Only mobile, userImgUrl and userName may be null; completeMobile is required.
 */
data class UserInfo(
        var id: Int,
        var uid: Int,
        var mobile: String?,
        var userImgUrl: String?,
        var userName: String?,
        var guideFlag: Boolean,
        var guideRealtimeFlag: Boolean,
        var mobileAuthFlag: Boolean,
        var browseShopCount: Int,
        var browseTagCount: Int,
        var collectGoodsCount: Int,
        var collectShopCount: Int,
        var completeMobile: String
)
