/*
 * Carries one page of shop entries with its paging counters and an integer similarRecommendFlag.
 */
package com.ralbetra.shop.data.bean

class ShopBean(
        var pageSize: Int,
        var pageNum: Int,
        var pages: Int,
        var total: Int,
        var list: List<ShopDetailBean>,
        var similarRecommendFlag: Int
)
