/*
 * Shared constants grouped by use: paging defaults, flag keys, HTTP result codes and messages,
 * ARouter route paths and environment names.
 */
package com.ralbetra.park.foundation

object CommonData {

    object PagingData {
        /**
         * Paging starts at page 1, not 0, with 10 items per page by default.
         */
        const val DEFAULT_PAGE = 1

        const val DEFAULT_PAGE_SIZE = 10

        const val CODE_ONE = 100001

        const val CODE_TWO = 100002

        const val CODE_THREE = 100003
    }

    const val KEY_IS_BUSINESS = "isBusiness"

    const val KEY_IS_LOGON_OUT = "isLogonOut"

    /**
     * 平台
     */
    const val PLATFORM_ANDROID = "Android"


    object HttpCode {

        const val CODE_OK = 200

        const val CODE_UNAUTHORIZED = 401

        const val CODE_SPECIAL = 122222222

        /**
         * Reads as "network error, please try again later"; SERVICE_ERROR_MSG says the same for a
         * service error.
         */
        const val NETWORK_ERROR_MSG = "网络异常，请稍后重试"

        const val SERVICE_ERROR_MSG = "服务异常，请稍后重试"
    }

    /**
     * Each path must match the path registered on its target activity, or ARouter navigation finds
     * no destination.
     */
    object RouterPath {
        const val LOGIN_PATH = "/main/app/login"
        const val SERVICE_PATH = "/app/login/service"
        const val WEB_ACTIVITY_PATH = "/app/web/webActivity"
        const val CHAT_PATH="/business/lib/ChatActivity"
    }

    /**
     * These route constants sit outside RouterPath but follow the same matching rule.
     */
    const val ROUTE_USER_EDIT_ACTIVITY = "/app/main/userEditActivity"

    const val ROUTE_MAIN_ACTIVITY = "/app/main/mainActivity"

    const val ROUTE_SPLASH_ACTIVITY = "/app/main/splashActivity"

    const val ROUTE_BUSINESS_MAIN_ACTIVITY = "/business/conversation/BusinessMainActivity"



    //环境定义
    const val ENV_UAT1 = "uat1" //实验环境
    const val ENV_STG = "stg"//预生产环境
    const val ENV_PRD = "prd" //生产环境
    const val ENV_DEV = "dev" //开发环境

}
