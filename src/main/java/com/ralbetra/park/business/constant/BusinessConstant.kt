/*
 * Holds app-wide constants: storage and extra keys, the environment selector and paging defaults.
 * AppEvn picks one of four environment codes at compile time. getAppEvn maps that code to a short
 * name, and the nested ConfigUrl object uses it to build page and image base addresses.
 * ConfigUrl's values are computed once, when that object is first accessed, so later changes do
 * not reach them.
 */
package com.ralbetra.park.business.constant

object BusinessConstant {

    //账号
    const val ACCOUNT = "account"

    //密码
    const val PWD = "password"

    //用户信息
    const val USERINFO = "userInfo"

    //房间号
    const val ROOM = "room"

    /**
     * 环信info
     */
    const val CHAT_INFO = "chatInfo"

    /**
     * app环境配置
     *
     * APPEVN_DEV  开发环境
     * APPEVN_STG  预生产环境
     * APPEVN_PRD  生产环境
     * APPEVN_UAT  测试环境
     */
    const val APPEVN_DEV = "dev"
    const val APPEVN_STG = "stg"
    const val APPEVN_PRD = "prd"
    const val APPEVN_UAT = "uat1"

    /**
     * Because this is const, every when below checks this one value; with PRD set here, getAppEvn
     * returns "prd" and ConfigUrl uses the production hosts.
     */
    const val AppEvn = APPEVN_PRD

    //自动登录标识
    const val AUTO_LOGIN = "auto_login"

    const val ICON_URL = "icon_url"

    /**
     * 点击消息推送时用到--退出登录
     */
    const val LOGOUT = "logout"
    const val APK_NAME = "HaiLi"

    /**
     * 当前环境名称，测试环境返回 "uat"
     */
    fun getAppEvn(): String {
        // Only the UAT case changes the stored code: "uat1" becomes "uat". The other three codes
        // are returned as they are.
        return when (AppEvn) {
            APPEVN_PRD -> "prd"
            APPEVN_STG -> "stg"
            APPEVN_UAT -> "uat"
            APPEVN_DEV -> "dev"
            else -> "uat"
        }
    }

    /**
     * Each page address is the base URL plus a fixed path; for example, with PRD and no app.server
     * property, USER_PRIVACY is the production host followed by "/c/#/explain?type=1". The values
     * are evaluated in declaration order when ConfigUrl is first used.
     */
    object ConfigUrl {
        /**
         * 获取域名 URL
         */
        val CONTACTS_URL = getUrl() + "/c/#/servePage/"
        val USER_SERVICE = getUrl() + "/c/#/explain?type=2"
        val USER_PRIVACY = getUrl() + "/c/#/explain?type=1"

        val SHOP_DATA = getUrl() + "/b/#/mobile/store-data/"
        val GOODS_ORDER = getUrl() + "/b/#/mobile/"
        val APPLY_USER = getUrl() + "/b/#/mobile/store-apply-use/"
        val USER_INFO = getUrl() + "/b/#/mobile/user?"

        val GUIDE_LIST = getUrl() + "/b/#/mobile/shopping-manage-h5/"
        val ORDER_MANAGER = getUrl() + "/b/#/mobile/payment-manage-h5/"

        /**
         * 获取域名根路径
         *
         * @return 当前环境网址
         */
        val BASE_URL = getUrl()

        /**
         * 获取图片URL
         */
        val BASE_NEW_IMG_URL = getNewImageUrl()

        private fun getUrl(): String {
            // A non-null app.server system property replaces the whole environment table; only
            // when it is absent does AppEvn choose the host.
            return System.getProperty("app.server") ?: when (AppEvn) {
                APPEVN_PRD -> {
                    "https://www.portal.example"
                }

                APPEVN_STG -> {
                    "http://stg.portal.example"
                }

                APPEVN_UAT -> {
                    "http://uat.portal.example"
                }

                APPEVN_DEV -> {
                    "http://dev.portal.example"
                }

                else -> "http://dev.portal.example"
            }
        }


        /**
         * Unlike getUrl, this ignores app.server. UAT and DEV share the stg image host, each with
         * its own sub-path.
         */
        private fun getNewImageUrl(): String {
            return when (AppEvn) {
                APPEVN_PRD -> {
                    "https://img-prd.portal.example"
                }

                APPEVN_STG -> {
                    "https://img-stg.portal.example"
                }

                APPEVN_UAT -> {
                    "https://img-stg.portal.example/uat"
                }

                APPEVN_DEV -> {
                    "https://img-stg.portal.example/dev"
                }

                else -> "https://img-stg.portal.example/uat"
            }
        }

    }

    /**
     * 默认分页第一页
     */
    const val PAGE_FIRST = 1

    /**
     * 默认分页每页条数
     */
    const val PAGE_SIZE = 10

}
