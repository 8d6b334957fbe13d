/*
 * Holds one page of shop browse records with their paging counts.
 */
package com.ralbetra.park.business.data.bean

data class ShopBrowseBean(
    val list: List<ShopBrowseDetailBean>,
    val pageNum: Int,
    val pageSize: Int,
    val pages: Int,
    val total: Int
)
