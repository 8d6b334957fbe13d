/*
 * Mutable event record holding a start and end time, a link, a size, type codes and a file, with
 * every field nullable.
 */
package com.ralbetra.shop.data.bean

data class ActivityBean(
    var enableFlag: Boolean?,
    var endTime: String?,
    var startTime: String?,
    var gotoLink: String?,
    var updateTime: String?,
    var id: Int?,
    var fileH: Int?,
    var fileW: Int?,
    var eventType: Int?,
    var popupType: Int?,
    var fileVO: WelfareFile?
)
