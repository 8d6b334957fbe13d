package com.ralbetra.park.business.data.bean.rongim

/**
 * 用途描述:IM 用户信息
 *
 */
class RongUserInfo (
        val avatarUrl:String,
        val imAccount:String,
        val uid:Int,
        val username:String,
        val token : String
)
