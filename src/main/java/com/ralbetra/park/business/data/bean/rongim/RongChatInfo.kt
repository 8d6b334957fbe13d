package com.ralbetra.park.business.data.bean.rongim

/**
 * 用途描述:IM 消息
 *
 */
class RongChatInfo (
        val shopUniqueId : String,// 商铺id
        val userIsGuide : Boolean,// true：是导购 false 不是导购
        val groupCreatorAccount : String// 导购账号
)
