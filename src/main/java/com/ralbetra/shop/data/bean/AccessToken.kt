/*
 * Login result pairing a mobile-binding flag with an optional unionid and user details.
 */
package com.ralbetra.shop.data.bean

data class AccessToken(
    var bindMobileFlag: Boolean,
    var unionid: String?,
    var userVO: LoginInfo?
)
