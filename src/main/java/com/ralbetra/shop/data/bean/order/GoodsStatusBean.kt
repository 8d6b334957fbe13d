/*
 * Holds a product's deletion flag, deposit flag and order type, all reassignable.
 */
package com.ralbetra.shop.data.bean.order

class GoodsStatusBean(
        var deleteFlag: Boolean,  // 商品是否已删除
        var depositFlag: Boolean,
        var orderType: Int
)
