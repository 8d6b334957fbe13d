/*
 * Pairs an operate flag with shopUniqueId and a list of tag ids.
 */
package com.ralbetra.park.business.data.bean.shopmanager

class UploadOrDismountGoodsBean (
    val operate: Boolean,
    val shopUniqueId: String,
    val tagIdList: List<Int>
)
