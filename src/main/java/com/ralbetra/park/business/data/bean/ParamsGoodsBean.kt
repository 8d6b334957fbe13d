/*
 * Holds one goods item's shop, price and image details in mutable fields, keeping price and
 * discount rate as strings and labels as text.
 */
package com.ralbetra.park.business.data.bean

class ParamsGoodsBean(
    var tagId: Long,
    var shopUniqueId: String,
    /**
     *商场名称
     */
    var shopName: String,
    /**
     * 地址
     */
    var address: String,
    /**
     *商品名称
     */
    var goodsName: String,
    /**
     * 商品原价
     * */
    var goodsPrice: String,
    //折扣率
    var discountRate: String,
    /**
     * 商品图片
     **/
    var previewImgUrl: String,
    var labelList: List<String>

) {


}
