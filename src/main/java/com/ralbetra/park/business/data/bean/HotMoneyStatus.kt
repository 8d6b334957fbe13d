/*
 * Holds a goods count, its allowed maximum and a permission flag; each may be null.
 */
package com.ralbetra.park.business.data.bean

data class HotMoneyStatus(
    //热敷商品数量
    var hotGoodsNum: Int?,
    //热敷商品最大可添加总量
    var hotGoodsMaxNum: Int?,
    //是否允许热敷
    var hotGoodsPermFlag: Boolean?
)
