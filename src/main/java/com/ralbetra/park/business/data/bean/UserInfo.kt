/*
 * Carries a user's profile text, two boolean flags and four counters.
 */
package com.ralbetra.park.business.data.bean

/**
 * Id, flags and counts are non-nullable, while mobile, name and image fields may be null.
 */
data class UserInfo(
    var id: Int,
    var mobile: String?,
    var completeMobile: String?,
    var userImgUrl: String?,
    var userName: String?,
    var guideFlag: Boolean,
    var guideRealtimeFlag: Boolean,
    var browseShopCount: Int,
    var browseTagCount: Int,
    var collectGoodsCount: Int,
    var collectShopCount: Int
)
