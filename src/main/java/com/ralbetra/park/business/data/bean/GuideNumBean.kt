/*
 * Holds four nullable counts: month, today, total and week; any may be absent.
 */
package com.ralbetra.park.business.data.bean

data class GuideNumBean(
    var monthNum: Int?,
    var todayNum: Int?,
    var totalNum: Int?,
    var weekNum: Int?
)
