/*
 * Holds one record with mutable, nullable fields, so any value may be absent and needs a null
 * check.
 */
package com.ralbetra.park.business.data.bean

/**
 * Connect status and duration each appear twice, as a String and as an Int, and the class does not
 * keep the two in step.
 */
data class TakeLookItem(
        var connectStatusStr:String?,
        var durationStr:String?,
        var endTime:String?,
        var guideName:String?,
        var mobile:String?,
        var imIdentifier:String?,
        var shopName:String?,
        var startTime:String?,
        var username:String?,
        var videoKey:String?,
        var videoUr:String?,
        var avatarUrl:String?,
        var connectStatus:Int?,
        var duration:Int?,
        var seqNo:Int?,
        var id:Int?)
