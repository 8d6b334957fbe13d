/*
 * Holds one browse row: per-shop counts plus shop, mall, province and city names and logo fields.
 */
package com.ralbetra.park.business.data.bean

data class ShopBrowseDetailBean(
    val browseCount: Int,
    val browseUserCount: Int,
    val cityName: String,
    val imCount: Int,
    val logo: String,
    val logoKey: String,
    val provinceName: String,
    val shopName: String,
    val shopUniqueId: String,
    val mallName: String,
    val shopId: Int
)
