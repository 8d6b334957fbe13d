/*
 * Holds one label record; every property is a nullable var, so callers must handle absent values.
 */
package com.ralbetra.park.business.data.bean

data class ShopInfoLabel(
    var createTime: String?,
    var creatorName: String?,
    var editorName: String?,
    var iconKey: String?,
    var iconUrl: String?,
    var labelName: String?,
    var updateTime: String?,
    var id: Int?,
    var labelType: Int?,
    var orderNum: Int?,
    var enableFlag: Boolean?
)
