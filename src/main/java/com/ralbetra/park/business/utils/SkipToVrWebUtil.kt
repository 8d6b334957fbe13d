/*
 * Builds VR and web page URLs and opens them in the in-app web screen through AppRouter.openWeb
 * with a Bundle of extras. getVrUrl joins the shared VR base path, a shop unique id and query
 * parameters, choosing "?" or "&" by whether any parameter came before. It adds a session key when
 * the user is logged in or has a token. The toVrWebPage, toVrInviteWebPage and skipToPage variants
 * fill the bundle with title, scene id, shop id, type and guided-view user data. Every opener
 * casts the Context to Activity, so callers must pass an Activity.
 */
package com.ralbetra.park.business.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.data.bean.ParamsBean
import com.ralbetra.park.foundation.AppRouter
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BaseManager

import com.ralbetra.shop.web.WebActivity

object SkipToVrWebUtil {


    //native端传递到webView中的key值
    const val WEB_TYPE = "type"
    /**
     * Keys for the bundle extras read by the web screen; WEB_ID and WEB_TAKE_IS_B reuse
     * WebActivity's own constants so both sides agree.
     */
    const val WEB_ID = WebActivity.WEB_ID
    const val WEB_SHOP_ID = "shop_id"
    const val WEB_URL = "URL"
    const val WEB_BAR_TITLE = "titleName"
    const val WEB_NATIVE_BAR = "need_titleBar"

    const val WEB_GUIDE_UID = ""
    const val WEB_TAKE_IS_B = WebActivity.EXTRA_FLAG
    const val WEB_TAKE_LOOK_VIRTUAL_ACCOUNT = "virtualAccount"
    const val WEB_TAKE_LOOK_USER_IDENTITY = "customerIdentity"
    const val WEB_TAKE_LOOK_USER_NAME = "customerNickname"
    const val WEB_TAKE_LOOK_USER_HEAD_IMG = "customerHeadImage"
    const val WEB_TAKE_LOOK_USER_PHONE = "customerAccid"
    const val WEB_TAKE_LOOK_REAL_TIME_ID = "realTimeId"
    const val WEB_TAKE_LOOK_ROOM_ID = "roomId"

    /**
     * Built once when the object is first used, so a BASE_URL change afterwards is not picked up.
     */
    private val URL = BusinessConstant.ConfigUrl.BASE_URL + "/c/#/vrsights/"
    /**
     * Also fixed at first use: the Android id and version name are captured once and reused by
     * every later URL.
     */
    private val commonParams = "platform=app&rFrom=Android&u_mid="+ AppUtils.getAndroidId()+"&app_version="+ AppUtils.getVersionName()

    fun toVrWebPage(context: Context,uniqueId:String,labelId:String,initialView:String,isLogin: Boolean,titleName: String) {
        val strUrl = getVrUrl(uniqueId, labelId, isLogin, initialView)
        // An empty labelId means a whole-shop view: type 1 and id set to uniqueId; otherwise type
        // 0 and id set to labelId.
        skipToPage(context,strUrl,titleName, if (labelId == "") 1 else 0, if (labelId == "") uniqueId else labelId,uniqueId)
    }

    /**
     * Share-style URL: its own parameters are joined with "&" right after a "?rFrom" prefix, and
     * it never carries a session key.
     */
    fun getVrUrl(uniqueId:String,labelId: String,initialView: String):String {
        val commonParams = "?rFrom=Android&app_version="+AppUtils.getVersionName()
        var strUrl = URL+uniqueId+commonParams
        var stringLabelId = if(labelId==""){
            ""
        }else{
            "&labelId=" + labelId
        }

        // Example: labelId "" and initialView "v" give "&initialView=v"; both empty give "".
        stringLabelId = if(stringLabelId==""){
            if(initialView=="")"" else{
                "&initialView=" + initialView
            }
        }else{
            stringLabelId+"&initialView=" + initialView
        }
        // sid is added only when BaseManager.userUId is not -1.
        strUrl += (if(BaseManager.userUId == -1)"" else "&sid=" + BaseManager.userUId)+stringLabelId
        // A timestamp shareid is always appended, so two calls made at different times give
        // different URLs.
        return strUrl+"&shareid="+System.currentTimeMillis()
    }

    /**
     * Example: uniqueId "abc", labelId "5", initialView "v", not logged in gives URL +
     * "abc?labelId=5&initialView=v&" + commonParams; with both ids empty it gives URL + "abc?" +
     * commonParams.
     */
    fun getVrUrl(uniqueId:String,labelId: String,isLogin: Boolean,initialView: String):String {
        var stringLabelId = if(labelId==""){
            ""
        }else{
            "?labelId=" + labelId
        }
        stringLabelId = if(stringLabelId==""){
            if(initialView=="")"" else "?initialView=" + initialView
        }else{
            if(initialView=="")stringLabelId else stringLabelId+"&initialView=" + initialView
        }
        // The separator before the common parameters depends on whether a label or view parameter
        // already opened the query with "?".
        val s = if(stringLabelId=="")"?" else "&"
        // When logged in, sessionKey from BaseManager.token is placed before the common
        // parameters.
        val baseMap = if (!isLogin) {
            stringLabelId+s+commonParams
        } else {
            stringLabelId+s+ "sessionKey=" + BaseManager.token+"&"+commonParams
        }
        return URL+uniqueId+baseMap
    }

    /**
     * 统一处理跳转web页面
     *
     */
    fun skipToPage (context: Context, url:String, titleName:String){
        // Keeps the URL valid whether or not the caller already added a query string.
        val s = if(url.contains("?"))"&" else "?"
        // The session key is sent only when BaseManager.hasToken() is true, unlike getVrUrl, which
        // relies on the caller's isLogin flag.
        var resultUrl = if (!BaseManager.hasToken()) {
            url+s+commonParams
        } else {
            url+s+ "sessionKey=" + BaseManager.token+"&"+commonParams
        }
        val bundle = Bundle()
        bundle.putBoolean(WEB_NATIVE_BAR,true)
        bundle.putString(WEB_URL,resultUrl)
        bundle.putString(WEB_BAR_TITLE,titleName)
        AppRouter.openWeb(bundle,context as Activity)
    }

    /**
     * Opens the URL exactly as given, with an empty title and no session or common parameters
     * added.
     */
    fun skipToPage (context: Context, url:String){
        val bundle = Bundle()
        bundle.putBoolean(WEB_NATIVE_BAR,true)
        bundle.putString(WEB_URL,url)
        bundle.putString(WEB_BAR_TITLE,"")
        AppRouter.openWeb(bundle,context as Activity)
    }

    fun toWeb (context: Context, url:String,titleName: String){
        val bundle = Bundle()
        bundle.putBoolean(WEB_NATIVE_BAR,true)
        bundle.putString(WEB_URL,url)
        bundle.putString(WEB_BAR_TITLE,titleName)
        AppRouter.openWeb(bundle,context as Activity)
    }

    /**
     * Used by toVrWebPage to pass the scene id, shop id and view type alongside the URL.
     */
    fun skipToPage (context: Context, url:String,titleName:String, type:Int,id:String,shopId:String){
        val bundle = Bundle()
        bundle.putBoolean(WEB_NATIVE_BAR,true)
        bundle.putString(WEB_URL,url)
        bundle.putString(WEB_BAR_TITLE,titleName)
        bundle.putString(WEB_ID,id)//场景id
        bundle.putString(WEB_SHOP_ID,shopId)//商场id
        bundle.putInt(WEB_TYPE,type)
        AppRouter.openWeb(bundle,context as Activity)
    }

    fun toVrWebPage(context: Context, paramsBean: ParamsBean, rooId: Int?) {
        // A tagId of 0 is treated as no tag, so an empty labelId reaches getVrUrl.
        val tagId = if (paramsBean.tagId == 0)
            ""
        else
            paramsBean.tagId
        val urlSkip: String = paramsBean.shopUniqueId?.let { getVrUrl(it, "" + tagId, true, "" + paramsBean.initialView) } + paramsBean.and
        val bundle = Bundle()
        bundle.putBoolean(WEB_NATIVE_BAR, true)
        bundle.putString(WEB_URL, urlSkip)
        bundle.putString(WEB_BAR_TITLE, paramsBean.shopName)

        // Matches the empty-label rule of getVrUrl: without a tag, the shop id serves as the scene
        // id; the type, unlike the other path, is always 1 here.
        if (paramsBean.tagId != 0) {
            bundle.putString(WEB_ID, paramsBean.tagId.toString())//场景id
        } else {
            bundle.putString(WEB_ID, paramsBean.shopUniqueId)
        }
        bundle.putInt(WEB_TYPE, 1)
        bundle.putString(WEB_SHOP_ID, paramsBean.shopUniqueId)//商场id

        // A null realTimeId is stored as 0.
        bundle.putLong(WEB_TAKE_LOOK_REAL_TIME_ID, paramsBean.realTimeId?:0)
        bundle.putString(WEB_TAKE_LOOK_USER_HEAD_IMG, paramsBean.avatarUrl)
        bundle.putString(WEB_TAKE_LOOK_USER_IDENTITY, paramsBean.identifier)
        bundle.putString(WEB_TAKE_LOOK_USER_NAME, paramsBean.username)
        bundle.putString(WEB_TAKE_LOOK_USER_PHONE, paramsBean.identifier)
        if (!TextUtils.isEmpty(paramsBean.tid)) {
            bundle.putString(WEB_GUIDE_UID, paramsBean.tid)
        }
        if (!TextUtils.isEmpty(paramsBean.virtualAccount)){
            bundle.putString(WEB_TAKE_LOOK_VIRTUAL_ACCOUNT,paramsBean.virtualAccount)
        }
        // rooId must be non-null, since !! throws otherwise; a nonzero room id also sets the
        // WEB_TAKE_IS_B flag.
        bundle.putInt(WEB_TAKE_LOOK_ROOM_ID,rooId!!)
        if (rooId != 0){
            bundle.putBoolean(WEB_TAKE_IS_B, true)
        }
        AppRouter.openWeb(bundle, context as Activity)
    }

    /**
     * Same URL and type/id rules as toVrWebPage, with the caller's extra query text appended to
     * the built URL.
     */
    fun toVrInviteWebPage(context: Context, uniqueId:String, labelId:String, initialView:String, isLogin: Boolean, titleName: String, and: String,tid : Int) {
        val strUrl = getVrUrl(uniqueId, labelId, isLogin, initialView)
        val finalurl = strUrl+and
        val type = if (labelId == "") 1 else 0
        val id = if (labelId == "") uniqueId else labelId
        val bundle = Bundle()
        // A tid of -1 means no guide, so the extra is left out.
        if (tid != -1){
            bundle.putString(WEB_GUIDE_UID,tid.toString())
        }
        bundle.putBoolean(WEB_NATIVE_BAR, true)
        bundle.putString(WEB_URL, finalurl)
        bundle.putString(WEB_BAR_TITLE, titleName)
        bundle.putString(WEB_ID, id)//场景id
        bundle.putString(WEB_SHOP_ID, uniqueId)//商场id
        bundle.putInt(WEB_TYPE, type)
        AppRouter.openWeb(bundle, context as Activity)
    }
}
