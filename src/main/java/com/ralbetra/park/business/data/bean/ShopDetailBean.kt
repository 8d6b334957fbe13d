/*
 * Holds a shop's descriptions, address, distance and an editable label list.
 */
package com.ralbetra.park.business.data.bean

class ShopDetailBean(
    val shopUniqueId: String,
    val shopName: String,
    val shortDesc: String,
    val detailDesc: String,
    val address: String,
    val distance: Double,
    val labelList: MutableList<Label>
)
