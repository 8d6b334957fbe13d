/*
 * Builds VR-sights and general H5 page addresses and opens them by handing a Bundle to
 * AppRouter.openWeb. openVrUrl sorts incoming links: a VR-sights or store link with a 36-character
 * id becomes a toVrWebPage call, and anything else goes to openH5Page. toVrWebPage counts
 * anonymous visits in the shared BaseManager.browseCount, builds the query and passes it to
 * openOrderWebPage, which reads and clears orderMode. buildVrWebUrl only returns a string and
 * opens nothing.
 */
package com.ralbetra.shop.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.foundation.AppRouter
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.shop.Constant
import com.ralbetra.shop.ui.login.LoginActivity
import com.ralbetra.shop.web.WebActivity

/**
 * VR web页面跳转工具类
 */
object SkipToVrWebUtil {

    /**
     * VR page addresses are this prefix plus the unique id; the route sits after '#', so the query
     * added later follows the fragment.
     */
    private val vrSightsUrlPrefix = Constant.ConfigUrl.baseUrl + "/c/#/vrsights/"

    /**
     * 公共链接携带参数
     */
    val commonParams: String =
        "platform=app&rFrom=Android&u_mid=" + AppUtils.getAndroidId() +
                "&app_version=" + AppUtils.getVersionName()
    /**
     * One-shot switch: set it before opening a VR page, and the next openOrderWebPage call opens
     * in order mode and resets it to false.
     */
    var orderMode = false

    /**
     * Query order is labelId, initialView, console, then sessionKey and the common parameters; an
     * empty string or a console of 0 leaves its part out.
     */
    fun toVrWebPage(
        context: Context,
        uniqueId: String,
        labelId: String,
        initialView: String,
        hasToken: Boolean,
        titleName: String,
        console: Int = 0
    ) {
        // Without a token, calls below 19 just count up and continue; at exactly 19 a login prompt
        // replaces the page. With a token the counter is untouched.
        if (!hasToken && BaseManager.browseCount < 19) {
            BaseManager.browseCount = BaseManager.browseCount + 1
        } else if (!hasToken && BaseManager.browseCount == 19) {
            // Showing the prompt requires context to be an Activity; any other Context throws
            // ClassCastException on this cast.
            CommonDialog.Builder(context as Activity)
                .withTitle("登录后可继续操作")
                .withRightButtonText("确定")
                .withRightClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {
                        context.startActivity(
                            Intent(
                                context,
                                LoginActivity::class.java
                            )
                        )

                    }
                })
                .withLeftButtonText("再想想")
                .withLeftClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {}
                })
                .show()
            // The prompted attempt still counts, and returning skips building and opening the URL.
            BaseManager.browseCount = BaseManager.browseCount + 1
            return
        }
        var param = ""

        if (labelId == "") {

        } else {
            param = "?labelId=$labelId"
        }

        // initialView gets "?" when it is the first parameter and "&" after a labelId.
        if (param == "") {
            if (initialView == "") {
            } else {
                param = "?initialView=$initialView"
            }
        } else {
            if (initialView == "") {
            } else {
                param = "$param&initialView=$initialView"
            }
        }
        // console follows the same rule: labelId L1 with console 2 gives "?labelId=L1&console=2".
        if (console != 0) {
            if (param == "") {
                param = "?console=$console"
            } else {
                param = "$param&console=$console"
            }
        }
        // joinSmile is "?" if nothing was added yet, "&" otherwise.
        val joinSmile = if (param == "") "?" else "&"
        if (!hasToken) {
            // commonParams holds platform=app, rFrom=Android, the Android id as u_mid and
            // app_version, computed once when this object is first used.
            param = "$param$joinSmile${commonParams}"
        } else {
            // With a token, sessionKey from BaseManager.token goes before the common parameters,
            // as in "?labelId=L1&sessionKey=<token>&platform=app...".
            param = "$param${joinSmile}sessionKey=" + BaseManager.token + "&" + commonParams
        }

        var url = vrSightsUrlPrefix + uniqueId + param
        // These go into the Bundle as "type" and WebActivity.WEB_ID: 0 with the labelId when one
        // is set, else 1 with uniqueId; shop_id is always uniqueId.
        val type = if (labelId != "") 0 else 1
        val id = if (labelId != "") labelId else uniqueId
        openOrderWebPage(context, url, titleName, type, id, uniqueId)
    }

    /**
     * Returns an address without opening anything or adding a session key: rFrom and app_version,
     * then sid unless BaseManager.userUId is -1, then labelId and initialView. Unique id "abc", no
     * label, initialView "v1" and userUId -1 give prefix +
     * "abc?rFrom=Android&app_version=<version>&initialView=v1".
     */
    fun buildVrWebUrl(
        uniqueId: String,
        labelId: String,
        initialView: String,
    ): String {
        var param = ""

        if (labelId == "") {

        } else {
            param = "&labelId=$labelId"
        }

        if (param == "") {
            if (initialView == "") {
            } else {
                param = "&initialView=$initialView"
            }
        } else {
            param = "$param&initialView=$initialView"
        }
        val userId =
            if (BaseManager.userUId == -1) "" else ("&sid=" + BaseManager.userUId)
        return (vrSightsUrlPrefix + uniqueId
                + "?rFrom=Android&app_version="
                + AppUtils.getVersionName()
                ) + userId + param
    }

    /**
     * 跳转h5页面
     */
    fun openH5Page(
        context: Context, url: String, titleName: String
    ) {
        // A URL that already has a query gets "&", so "p?a=1" becomes "p?a=1&platform=app...";
        // otherwise "?" starts the query.
        val s = if (url.contains("?")) "&" else "?"
        var url2 = ""
        // The session key is attached only when a token exists and the host matches one of the two
        // configured base URLs; other hosts get just the common parameters.
        if (!BaseManager.hasToken() || !isAppHost(url)) {
            url2 = "$url$s$commonParams"
        } else {
            url2 = "$url${s}sessionKey=" + BaseManager.token + "&" + commonParams
        }
        val bundle2 = Bundle()
        bundle2.putBoolean("need_titleBar", true)
        bundle2.putString("URL", url2)
        bundle2.putString("titleName", titleName)
        AppRouter.openWeb(bundle2, context as Activity?)
    }

    /**
     * Hosts are compared case-insensitively, ignoring port and path; a URL with no host, such as a
     * relative path, gives false.
     */
    private fun isAppHost(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        return listOf(Constant.ConfigUrl.baseUrl, BusinessConstant.ConfigUrl.BASE_URL).any {
            host.equals(Uri.parse(it.toString()).host, ignoreCase = true)
        }
    }


    /**
     * 解析链接，VR或店铺链接打开VR页面，其余用h5打开
     */
    fun openVrUrl(
        context: Context, url: String, titleName: String
    ) {
        // Links are matched against BusinessConstant's base URL with the vrsights or the store
        // route; both branches below apply the same rules. An empty URL opens nothing.
        val vrUrlPrefix = BusinessConstant.ConfigUrl.BASE_URL + "/c/#/vrsights/"
        val vrStorefix = BusinessConstant.ConfigUrl.BASE_URL + "/c/#/store/"
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(vrUrlPrefix)) {
                // Removing the prefix leaves the id, optionally followed by its query, e.g.
                // "<id>?labelId=7".
                var split = url.replace(vrUrlPrefix, "")
                if (split.contains("?")) {
                    var split2 = split.split("?")
                    // Only an id of exactly 36 characters is handled here; other lengths fall
                    // through to the store check and then to openH5Page.
                    if (split2[0].length == 36) {
                        // labelId is tested first, so a link with labelId and console keeps both;
                        // console alone uses the next branch, and any other query opens the page
                        // without parameters.
                        if (split2[1].contains("labelId=")) {
                            val stringToMap = TextHandleUtils.parseQueryParams(url)
                            if (stringToMap != null) {
                                val console = stringToMap["console"]
                                // A missing or empty console becomes 0, which toVrWebPage leaves
                                // out of the URL.
                                val consoleValue =
                                    if (TextUtils.isEmpty(console)) 0 else console?.toInt()
                                toVrWebPage(
                                    context,
                                    split2[0],
                                    stringToMap.get("labelId") ?: "",
                                    "",
                                    BaseManager.hasToken(),
                                    "",
                                    consoleValue ?: 0
                                )
                            }
                        } else if (split2[1].contains("console=")) {
                            val stringToMap = TextHandleUtils.parseQueryParams(url)
                            if (stringToMap != null) {
                                val console = stringToMap["console"]
                                val consoleValue =
                                    if (TextUtils.isEmpty(console)) 0 else console?.toInt()
                                toVrWebPage(
                                    context,
                                    split2[0],
                                    "",
                                    "",
                                    BaseManager.hasToken(),
                                    "",
                                    consoleValue ?: 0
                                )
                            }

                        } else {
                            toVrWebPage(
                                context,
                                split2[0],
                                "",
                                "",
                                BaseManager.hasToken(),
                                ""
                            )
                        }
                        // Returning keeps a handled link from also opening as an H5 page.
                        return
                    }
                } else if (split.length == 36) {
                    // A bare 36-character id with no query opens with no label or console.
                    toVrWebPage(
                        context,
                        split,
                        "",
                        "",
                        BaseManager.hasToken(),
                        ""
                    )
                    return
                }
            }
            if (url.contains(vrStorefix)) {
                var split = url.replace(vrStorefix, "")
                if (split.contains("?")) {
                    var split2 = split.split("?")
                    if (split2[0].length == 36) {
                        if (split2[1].contains("labelId=")) {
                            val stringToMap = TextHandleUtils.parseQueryParams(url)
                            if (stringToMap != null) {
                                val console = stringToMap["console"]
                                val consoleValue =
                                    if (TextUtils.isEmpty(console)) 0 else console?.toInt()
                                toVrWebPage(
                                    context,
                                    split2[0],
                                    stringToMap.get("labelId") ?: "",
                                    "",
                                    BaseManager.hasToken(),
                                    "",
                                    consoleValue ?: 0
                                )
                            }
                        } else if (split2[1].contains("console=")) {
                            val stringToMap = TextHandleUtils.parseQueryParams(url)
                            if (stringToMap != null) {
                                val console = stringToMap["console"]
                                val consoleValue =
                                    if (TextUtils.isEmpty(console)) 0 else console?.toInt()
                                toVrWebPage(
                                    context,
                                    split2[0],
                                    "",
                                    "",
                                    BaseManager.hasToken(),
                                    "",
                                    consoleValue ?: 0
                                )
                            }

                        } else {
                            toVrWebPage(
                                context,
                                split2[0],
                                "",
                                "",
                                BaseManager.hasToken(),
                                ""
                            )
                        }
                        return
                    }
                } else if (split.length == 36) {
                    toVrWebPage(
                        context,
                        split,
                        "",
                        "",
                        BaseManager.hasToken(),
                        ""
                    )
                    return
                }
            }
            /**使用h5打开*/
            openH5Page(
                context, url, titleName
            )
        }
    }

    /**
     * Unlike openH5Page, this Bundle also carries the id, shop_id and int type that toVrWebPage
     * chose.
     */
    fun openOrderWebPage(
        context: Context,
        url: String,
        titleName: String,
        type: Int,
        id: String,
        shopId: String
    ) {
        val bundle = Bundle()
        bundle.putBoolean("need_titleBar", true)
        bundle.putString("URL", url)
        bundle.putString("titleName", titleName)
        bundle.putString(WebActivity.WEB_ID, id)
        bundle.putString("shop_id", shopId)
        bundle.putInt("type", type)
        // In order mode the int "type" is overwritten by the string "MyOrder" under the same key,
        // orderMode is cleared so only this opening is affected, and 2 is passed as a further
        // argument to openWeb.
        if (orderMode) {
            bundle.putString("type", "MyOrder")
            orderMode = false
            AppRouter.openWeb(bundle, context as Activity?, 2)
        } else {
            AppRouter.openWeb(bundle, context as Activity?)
        }
    }
}
