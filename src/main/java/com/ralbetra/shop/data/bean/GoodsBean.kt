/*
 * Holds one page of goods details along with its paging counters.
 */
package com.ralbetra.shop.data.bean

class GoodsBean(var pageSize: Int,
                var pageNum: Int,
                var pages: Int,
                var total: Int,
                var list: List<GoodsDetailBean>,
                var similarRecommendFlag: Int)
