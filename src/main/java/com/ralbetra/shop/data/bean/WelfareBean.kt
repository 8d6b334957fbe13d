package com.ralbetra.shop.data.bean

/**
 * 福利专区实体类
 */
data class WelfareBean(
    var enableFlag: Boolean?,
    var gotoLink: String?,
    var id: Int?,
    var fileH:Int?,
    var fileW:Int?,
    var fileVO: WelfareFile?
)
