/*
 * Holds a brand entry, its shop details and a selection flag.
 */
package com.ralbetra.shop.data.bean.classify

import com.ralbetra.shop.data.bean.vr.VrShopDetailBean

/**
 * All but shopInfoList and uniqueId are var, and changing them alters equals and hashCode.
 */
data class SubBrandBean(
        var id: Int,
        var brandId: Int,
        var brandName: String,
        var brandImgKey: String,
        var brandImgUrl: String,
        var brandStatus: Boolean,
        var isSelect: Boolean,
        val shopInfoList: List<VrShopDetailBean>,
        val uniqueId: String
)
