/*
 * Holds optional guide and shop display fields; every property is nullable and reassignable.
 */
package com.ralbetra.park.business.data.bean

data class ShopInfoBean (
    var avatarUrl: String?,
    var guideMobile: String?,
    var guideName: String?,
    var shopMiniProgramCode: String?,
    var modelInfo: ShopInfoMode?,
    var orientationList: MutableList<ShopInfoImg?>?
        )
