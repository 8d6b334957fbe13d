/*
 * Carries a token and user info, both nullable, plus a non-null rcImToken.
 */
package com.ralbetra.shop.data.bean

data class LoginInfo(var token:String?,var userVO:UserInfo?,var rcImToken:String)
