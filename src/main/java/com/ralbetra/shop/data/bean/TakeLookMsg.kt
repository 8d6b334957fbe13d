/*
 * Message with a nullable type, take-look text and guide data.
 */
package com.ralbetra.shop.data.bean

import com.ralbetra.park.business.data.bean.TakeLookInfoBussiness

data class TakeLookMsg(
    var msgType: Int?,
    var takeLook: String?,
    var guide: TakeLookInfoBussiness?
)
