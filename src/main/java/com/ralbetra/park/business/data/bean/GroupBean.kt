package com.ralbetra.park.business.data.bean

/**
 * @Description 群组信息和房间 roomId
 */
class GroupBean(
    var roomId: String?,
    var roomName: String?,
    val groupInfo: GroupInfo
)
