/*
 * Customer-side part of TakeLookInfo, whose five mutable fields are all nullable strings.
 */
package com.ralbetra.park.business.data.bean

data class TakeLookInfoCustomer(
        var customerHeadImage: String?,
        var customerIdentity: String?,
        var customerNickname: String?,
        var customerRole: String?,
        var customerAccid: String?)
