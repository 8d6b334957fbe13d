/*
 * Business-side part of TakeLookInfo: its fields are mutable and nullable, so roomId and
 * realTimeId may be absent.
 */
package com.ralbetra.park.business.data.bean

data class TakeLookInfoBussiness(
        var bussinessNickname: String?,
        var bussinessHeadImage: String?,
        var bussinessIdentity: String?,
        var bussinessRole: String?,
        var bussinessAccid: String?,
        var roomId: Int?,
        var realTimeId:Long?)
