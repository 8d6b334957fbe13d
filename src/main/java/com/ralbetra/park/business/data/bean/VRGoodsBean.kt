/*
 * Wraps a page count and a list of VRGoodsItem.
 */
package com.ralbetra.park.business.data.bean

/**
 * Both properties may be null, and the list is mutable, so holders can change it in place.
 */
data class VRGoodsBean(
    var pages: Int?,
    var list: MutableList<VRGoodsItem>?
)
