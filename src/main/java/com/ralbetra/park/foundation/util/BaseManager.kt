/*
 * Keeps the app's user, session, location and first-run settings as properties of one singleton,
 * each backed by its own key in the shared SharePreferenceUtil. Every setter writes storage first
 * and then the in-memory field. String getters reread storage only while the field is null or
 * empty, so a non-empty value stays cached in memory. Int and Boolean getters reread storage on
 * every call, so their fields only mirror the last read. The has* checks read through these
 * getters, and clearUserData resets the login-related subset through the same setters.
 */
package com.ralbetra.park.foundation.util

import android.text.TextUtils
import com.ralbetra.park.foundation.BaseApp

/**
 * There is one instance for the whole process, so sharePreference and every cached field below are
 * shared by all callers.
 */
object BaseManager {

    /**
     * Created on first access to BaseManager, so BaseApp.appContext must already return a
     * context by then.
     */
    val sharePreference: SharePreferenceUtil = SharePreferenceUtil(BaseApp.appContext)

    /**
     * token
     */
    private val TOKEN_KEY = "Token"
    /**
     * Starts empty, so the first get loads the value stored under TOKEN_KEY. After that a
     * non-empty value is served from memory, and a value written to the same key by other code is
     * not seen until this field is set to null or empty again.
     */
    var token: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(TOKEN_KEY, "")
            }
            return field
        }
        set(value) {
            // Storage is written before the field. Passing null or empty makes the next get go
            // back to storage instead of returning the field.
            sharePreference.putString(TOKEN_KEY, value)
            field = value
        }

    /**
     * 助手列表
     */
    private val ASSISTANT_LIST_KEY = "AssistantList"
    var assistantList: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(ASSISTANT_LIST_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(ASSISTANT_LIST_KEY, value)
            field = value
        }

    /**
     * 浏览次数
     */
    private val BROWSE_COUNT_KEY = "BROWSE_COUNT"
    /**
     * Unlike the String properties, this getter reads storage on every access, with 0 when nothing
     * is stored, so callers never see the field initializer.
     */
    var browseCount: Int = 0
        get() {
            field = sharePreference.getInt(BROWSE_COUNT_KEY, 0)
            return field
        }
        set(value) {
            sharePreference.putInt(BROWSE_COUNT_KEY, value)
            field = value
        }

    /**
     * 用户姓名
     */
    private val USER_NAME_KEY = "UserName"
    var userName: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_NAME_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_NAME_KEY, value)
            field = value
        }

    /**
     * 上一次升级的版本
     */
    private val USER_FIRST_VERSION_KEY = "UserFirstVersion"
    /**
     * This property is non-null and is reread from storage on each get, with an empty default, so
     * it has no emptiness cache like the other String properties.
     */
    var userFirstVersion: String = ""
        get() {
            field = sharePreference.getString(USER_FIRST_VERSION_KEY, "")
            return field
        }
        set(value) {
            sharePreference.putString(USER_FIRST_VERSION_KEY, value)
            field = value
        }

    /**
     * 是否是第一次通知消息推送
     */
    private val USER_FIRST_NOTIFICATION_KEY = "UserFirstNotification"
    var userFirstNotification: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_FIRST_NOTIFICATION_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_FIRST_NOTIFICATION_KEY, value)
            field = value
        }
    /**
     * 是否是第一次更新
     */
    private val USER_FIRST_UP_DATE_KEY = "UserFirstUpDate"
    var userFirstUpDate: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_FIRST_UP_DATE_KEY, "")

            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_FIRST_UP_DATE_KEY, value)
            field = value
        }

    /**
     * 用户手机号
     */
    private val USER_MOBILE_KEY = "UserMobile"
    var userMobile: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_MOBILE_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_MOBILE_KEY, value)
            field = value
        }

    /**
     * 用户手机号（与userMobile使用同一存储键）
     */
    private val USER_MOBILE_ALT_KEY = "UserMobile"
    /**
     * Uses the same stored key as userMobile, so both read and write one entry while each caches
     * it in its own field. Example: userMobile reads "A" and caches it; setting cachedUserMobile
     * to "B" stores "B", yet userMobile keeps returning "A" until its own field is set to null or
     * empty.
     */
    var cachedUserMobile: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_MOBILE_ALT_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_MOBILE_ALT_KEY, value)
            field = value
        }

    /**
     * 用户id
     */
    private val USER_ID_KEY = "UserId"
    /**
     * Reread from storage on each get, with -1 as the default when no id is stored.
     */
    var userId: Int = -1
        get() {
            field = sharePreference.getInt(USER_ID_KEY, -1)
            return field
        }
        set(value) {
            sharePreference.putInt(USER_ID_KEY, value)
            field = value
        }
    /**
     * 用户唯一id
     */
    private val USER_UID_KEY = "UserUId"
    var userUId: Int = -1
        get() {
            field = sharePreference.getInt(USER_UID_KEY, -1)
            return field
        }
        set(value) {
            sharePreference.putInt(USER_UID_KEY, value)
            field = value
        }

    /**
     * 会员号
     */
    private val USER_CODE_KEY = "UserCode"
    var userCode: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_CODE_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_CODE_KEY, value)
            field = value
        }
    /**
     * IM是否已登录
     */
    private val IM_LOGIN_KEY = "ImLogin"
    /**
     * The Boolean flags below all follow this pattern: storage is read on every get, so the field
     * initializer never reaches callers. Their defaults are false, except isFirstLogin.
     */
    var isImLogin: Boolean = false
        get() {
            field = sharePreference.getBoolean(IM_LOGIN_KEY, false)
            return field
        }
        set(value) {
            sharePreference.putBoolean(IM_LOGIN_KEY, value)
            field = value
        }

    /**
     * 用户位置
     */
    private val USER_LOCATION_KEY = "UserLocation"
    var userLocation: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_LOCATION_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_LOCATION_KEY, value)
            field = value
        }

    /**
     * 用户定位城市编号
     */
    private val USER_LOCATION_CITY_CODE_KEY = "UserLocationCityCode"
    var userLocationCityCode: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_LOCATION_CITY_CODE_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_LOCATION_CITY_CODE_KEY, value)
            field = value
        }

    /**
     * 用户定位的城市
     */
    private val USER_LOCATION_CITY_KEY = "UserLocationCity"
    var userLocationCity: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                // The literal city name is passed as getString's default, unlike the empty default
                // of userLocation. userCity passes the same literal.
                field = sharePreference.getString(USER_LOCATION_CITY_KEY, "上海市")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_LOCATION_CITY_KEY, value)
            field = value
        }
    /**
     * 用户定位的城市信息
     */
    private val USER_LOCATION_CITY_BEAN_KEY = "UserLocationCityBean"
    /**
     * The default passed to getString by userLocationCityBean; its id is -1.
     */
    private val DEFAULT_CITY_BEAN_JSON = "{\"id\":-1,\"cityName\":\"全国\",\"cityNameOfPY\":\"quanguo\",\"cityNameOfPYFL\":\"qg\",\"lon\":121.4805390,\"lat\":31.2359290}"
    /**
     * A public constant with the same text as the default in userCityCode and the id in
     * DEFAULT_CITY_BEAN_JSON.
     */
    const val DEFAULT_ID = "-1"
    /**
     * Holds the located city as a JSON string. Reads fall back to DEFAULT_CITY_BEAN_JSON, and
     * userSelectCityBean uses this property as its own default.
     */
    var userLocationCityBean: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_LOCATION_CITY_BEAN_KEY, DEFAULT_CITY_BEAN_JSON)
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_LOCATION_CITY_BEAN_KEY, value)
            field = value
        }

    /**
     * 用户选择的城市
     */
    private val USER_CITY_KEY = "UserCity"
    var userCity: String? = null
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_CITY_KEY, "上海市")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_CITY_KEY, value)
            field = value
        }
    /**
     * 搜索历史
     */
    private val USER_SEARCH_HISTORY_KEY = "UserSearchHistory"
    var userSearchHistory: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_SEARCH_HISTORY_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_SEARCH_HISTORY_KEY, value)
            field = value
        }
    /**
     * 用户选择的城市编号
     */
    private val USER_CITY_CODE_KEY = "UserCityCode"
    var userCityCode: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                // The default is "-1" rather than empty. If getString returns that default, the
                // field becomes non-empty and stays cached, so later storage writes by other code
                // under this key are not picked up.
                field = sharePreference.getString(USER_CITY_CODE_KEY, "-1")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_CITY_CODE_KEY, value)
            field = value
        }
    /**
     * 用户选择的城市记录
     */
    private val USER_SELECT_CITY_BEAN_KEY = "UserSelectCityBean"
    var userSelectCityBean: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                // The default comes from userLocationCityBean, whose own default is
                // DEFAULT_CITY_BEAN_JSON. With nothing stored, the lookup goes selected bean, then
                // located bean, then the constant. The default expression runs each time this
                // field is empty, and that getter call may also fill userLocationCityBean's cached
                // field.
                field = sharePreference.getString(USER_SELECT_CITY_BEAN_KEY, userLocationCityBean)
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_SELECT_CITY_BEAN_KEY, value)
            field = value
        }

    /**
     * 缓存首页
     */
    private val CACHE_HOME_KEY = "cacheHome"
    var cacheHome: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(CACHE_HOME_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(CACHE_HOME_KEY, value)
            field = value
        }

    /**
     * 缓存城市
     */
    private val CACHE_CITY_KEY = "cacheCity"
    var cacheCity: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(CACHE_CITY_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(CACHE_CITY_KEY, value)
            field = value
        }


    /**
     * 缓存基础搜索缓存
     */
    private val BASE_SEARCH_KEY = "baseSearch"
    /**
     * Starting as null instead of "" makes no difference here: TextUtils.isEmpty treats both as
     * empty, so the first get reads storage either way, as with userCity.
     */
    var baseSearch: String? = null
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(BASE_SEARCH_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(BASE_SEARCH_KEY, value)
            field = value
        }
    /**
     * 用户签名
     */
    private val USER_SIGN_KEY = "UserSign"
    var userSign: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_SIGN_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_SIGN_KEY, value)
            field = value
        }

    /**
     * 云通讯用户ID
     */
    private val USER_IDENTIFIER_KEY = "UserIdentifier"
    var userIdentifier: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_IDENTIFIER_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_IDENTIFIER_KEY, value)
            field = value
        }
    /**
     * 融云用户token
     */
    private val USER_RONG_YUN_TOKEN_KEY = "UserRongYunToken"
    var userRongYunToken: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_RONG_YUN_TOKEN_KEY, "")

            }

            return field
        }
        set(value) {
            sharePreference.putString(USER_RONG_YUN_TOKEN_KEY, value)
            field = value
        }

    /**
     * 微信openId
     */
    private val WX_OPEN_ID_KEY = "wxOpenId"
    var wxOpenId: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(WX_OPEN_ID_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(WX_OPEN_ID_KEY, value)
            field = value
        }

    /**
     * 微信刷新token
     */
    private val WX_REFRESH_TOKEN_KEY = "wxRefreshToken"
    var wxRefreshToken: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(WX_REFRESH_TOKEN_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(WX_REFRESH_TOKEN_KEY, value)
            field = value
        }
    /**
     * 头像
     */
    private val USER_HEAD_IMG_KEY = "UserHeadImg"
    var userHeadImg: String? = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = sharePreference.getString(USER_HEAD_IMG_KEY, "")
            }
            return field
        }
        set(value) {
            sharePreference.putString(USER_HEAD_IMG_KEY, value)
            field = value
        }

    /**
     * 第一次登陆
     */
    private val IS_FIRST_LOGIN_KEY = "isFirstLogin"
    /**
     * The default here is true, so with nothing stored this flag reads true until false is
     * written. The false initializer is never returned.
     */
    var isFirstLogin: Boolean = false
        get() {
            field = sharePreference.getBoolean(IS_FIRST_LOGIN_KEY, true)
            return field
        }
        set(value) {
            sharePreference.putBoolean(IS_FIRST_LOGIN_KEY, value)
            field = value
        }

    /**
     * 手机号授权
     */
    private val PHONE_AUTHORIZATION_KEY = "phoneAuthorization"
    var isPhoneAuthorization: Boolean = false
        get() {
            field = sharePreference.getBoolean(PHONE_AUTHORIZATION_KEY, false)
            return field
        }
        set(value) {
            sharePreference.putBoolean(PHONE_AUTHORIZATION_KEY, value)
            field = value
        }

    /**
     * 引导标识
     */
    private val GUIDE_FLAG_KEY = "guideFlag"
    var isGuideFlag: Boolean = false
        get() {
            field = sharePreference.getBoolean(GUIDE_FLAG_KEY, false)
            return field
        }
        set(value) {
            sharePreference.putBoolean(GUIDE_FLAG_KEY, value)
            field = value
        }

    /**
     * 标识是否是角色
     */
    private val APP_ROLE_KEY = "appRole"
    var isAppRole: Boolean = false
        get() {
            field = sharePreference.getBoolean(APP_ROLE_KEY, false)
            return field
        }
        set(value) {
            sharePreference.putBoolean(APP_ROLE_KEY, value)
            field = value
        }

    /**
     * Follows the same always-reread pattern as isGuideFlag under its own key, and clearUserData
     * sets it back to false.
     */
    private val GUIDE_REALTIME_FLAG_KEY = "guideRealtimeFlag"
    var isGuideRealtimeFlag: Boolean = false
        get() {
            field = sharePreference.getBoolean(GUIDE_REALTIME_FLAG_KEY, false)
            return field
        }
        set(value) {
            sharePreference.putBoolean(GUIDE_REALTIME_FLAG_KEY, value)
            field = value
        }

    /**
     * 当前用户是否已经开启位置服务
     */
    val hasUserLocation: Boolean
        get() {
            // Goes through the userLocation getter, so an empty field still counts as set when
            // storage holds a location.
            return !TextUtils.isEmpty(userLocation)
        }
    /**
     * 当前用户是否已经登录
     */
    fun hasToken(): Boolean {
        // Reads token through its getter, which loads from storage when the in-memory value is
        // empty. This is therefore true after a restart as long as the stored token is non-empty.
        return !TextUtils.isEmpty(token)
    }
    /**
     * 当前用户是否已经绑定了微信
     */
    val hasWxOpenId: Boolean
        get() {
            // Like hasToken, this checks through the wxOpenId getter, so storage is consulted when
            // the field is empty.
            return !TextUtils.isEmpty(wxOpenId)
        }

    /**
     * 清除当前用户信息
     */
    fun clearUserData() {
        // Each assignment goes through its setter, so storage is written as well as memory. Nulled
        // String fields make the next get fall back to storage. Location, city selections, search
        // history, caches, browseCount, userFirstVersion, isFirstLogin and the first-run flags are
        // left as they are. cachedUserMobile shares the stored key with userMobile and is nulled
        // here too.
        token = null
        userName = null
        userCode = null
        userMobile = null
        cachedUserMobile = null
        // -1 matches the getter default, so after clearing, userId and userUId read the same as
        // when never set.
        userId = -1
        userUId = -1
        userHeadImg = null
        wxOpenId = null
        wxRefreshToken = null
        // Non-null String properties are cleared with "" instead of null. Either value makes the
        // next get reread storage.
        userIdentifier = ""
        userSign = ""
        isImLogin = false
        isGuideFlag = false
        isGuideRealtimeFlag = false
        userRongYunToken = ""
        isAppRole = false
        isPhoneAuthorization = false
    }
}
