/*
 * Four nullable, mutable Int fields; as a data class, instances compare by value.
 */
package com.ralbetra.park.business.data.bean

data class GuideAcceptBean(
    var guideId: Int?,
    var realTimeId: Int?,
    var userId: Int?,
    var roomId: Int?
)
