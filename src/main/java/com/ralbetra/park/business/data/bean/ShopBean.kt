/*
 * Holds shop display text, a label list and an image URL; every field is non-null and can be
 * reassigned after construction.
 */
package com.ralbetra.park.business.data.bean

/**
 * This is a plain class, not a data class, so equality is by reference: two ShopBean objects with
 * equal fields are not equal.
 */
public class ShopBean(labelVOList: List<Label>,
                      actImgUrl: String,
                      address: String,
                      description: String,
                      detailDesc: String,
                      shopName: String,
                      mallName: String) {
    var shopName = shopName
    var labelVOList = labelVOList
    var mallName = mallName
    var actImgUrl = actImgUrl
    var address = address
    var description = description
    var detailDesc = detailDesc
}
