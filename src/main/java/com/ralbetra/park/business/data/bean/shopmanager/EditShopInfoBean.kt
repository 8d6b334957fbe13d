/*
 * Holds the editable fields of a shop profile as a data class, so equals, hashCode and copy
 * compare and duplicate all thirteen properties.
 */
package com.ralbetra.park.business.data.bean.shopmanager

/**
 * Only productLabelIds and categoryIdList can be reassigned, but all four MutableList fields can
 * be changed in place.
 */
data class EditShopInfoBean (
        val address : String,
        val mobile : String,
        val shopName : String,
        val logoKey : String,
        val shopUniqueId : String,
        val shortDesc : String,
        val floorName : String,
        val floorUrl : String,
        val detailDesc : String,
        var productLabelIds : MutableList<Int>,
        var categoryIdList : MutableList<Int>,
        val shopImgIds : MutableList<Int>,
        val shopVideoIds : MutableList<Int>
)
