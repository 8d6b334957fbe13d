package com.ralbetra.park.business.data.bean

/**
 *
 * @Description:    看房信息
 */
data class TakeLookInfo(
        var customer: TakeLookInfoCustomer?,
        var bussiness: TakeLookInfoBussiness?,
        var currentIdentity: String?)
