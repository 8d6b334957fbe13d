/*
 * Holds a shop's editable profile, referring to images, videos, labels and categories by integer
 * ids.
 */
package com.ralbetra.park.business.data.bean.shopmanager

/**
 * Only the two id lists, for labels and categories, can be reassigned.
 */
data class EditShopInfoBean2(
        val address: String,
        val mobile: String,
        val shopName: String,
        val shopUniqueId: String,
        val shortDesc: String,
        val floorName: String,
        val floorUrl: String,
        val detailDesc: String,
        var productLabelIds: List<Int>,
        var categoryIdList: List<Int>,
        val shopImgIds: List<Int>,
        val shopVideoIds: List<Int>
)
