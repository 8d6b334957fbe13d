/*
 * Has the same paging fields as ShopBean, but its list holds ShopGoodsDetailBean entries.
 */
package com.ralbetra.shop.data.bean

class ShopGoodsBean(
        var pageSize: Int,
        var pageNum: Int,
        var pages: Int,
        var total: Int,
        var list: List<ShopGoodsDetailBean>,
        var similarRecommendFlag: Int

)
