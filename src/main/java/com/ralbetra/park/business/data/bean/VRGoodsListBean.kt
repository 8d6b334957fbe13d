/*
 * Pairs a nullable page count with a nullable list of goods items.
 */
package com.ralbetra.park.business.data.bean

data class VRGoodsListBean(
    var pages:Int?,
    var list:List<VRGoodsListItem>?
)
