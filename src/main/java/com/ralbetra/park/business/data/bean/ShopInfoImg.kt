/*
 * Holds one image record whose fields are all nullable and mutable, with data-class equality and
 * copying.
 */
package com.ralbetra.park.business.data.bean

data class ShopInfoImg(
    var enableFlag: Boolean?,
    var id: Int?,
    var orientationType: Int?,
    var imgUrl: String?,
    var locationId: String?,
    var name: String?,
    var updateDate: String?
)
