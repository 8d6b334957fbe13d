package com.ralbetra.shop.jpush

import cn.jpush.android.service.JCommonService

/**
 * 极光推送 -> 推送 - >防杀服务
 */
class PushService : JCommonService()
