package com.ralbetra.park.business.data.bean

/**
 *
 * @Description:    看房列表
 */
data class TakeLookBean(
        var list: MutableList<TakeLookItem>?,
        var pages: Int?)
