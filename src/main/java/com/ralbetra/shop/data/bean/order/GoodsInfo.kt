/*
 * Wraps a GoodsDetailInfo with the shop's id, name, address and tag image.
 */
package com.ralbetra.shop.data.bean.order

class GoodsInfo(
        val id: Int,
        val shopUniqueId: String,
        val tagImgUrl: String,
        val address: String,
        val shopName: String,
        val goodsInfo: GoodsDetailInfo
)
