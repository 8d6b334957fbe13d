/*
 * Holds a list of HotMoneyItem entries with nullable paging counts; every field, including the
 * list, may be null.
 */
package com.ralbetra.park.business.data.bean

data class HotMoneyBean(
    var pageNum: Int?,
    var pageSize: Int?,
    var pages: Int?,
    var total: Int?,
    var list: List<HotMoneyItem>?
)
