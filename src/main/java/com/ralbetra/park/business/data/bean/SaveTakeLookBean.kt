/*
 * Holds three nullable integers; data-class equality compares every one.
 */
package com.ralbetra.park.business.data.bean

data class SaveTakeLookBean(
    var realTimeId: Int?,
    var waitTimeout: Int?,
    var roomId: Int?
)
