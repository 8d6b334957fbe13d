/*
 * Routes an incoming deep-link URI. Without data it just finishes. If MainActivity is not already
 * open, it starts MainActivity with the raw "app_route" query value as the "data" extra. Otherwise
 * it handles app_route itself as URL-encoded JSON and opens the shop's VR web page. Every path
 * that has data finishes this activity afterwards.
 */
package com.ralbetra.shop.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.ralbetra.park.foundation.ui.base.BaseActivity
import com.ralbetra.park.foundation.util.ActivityCollector
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.shop.R
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import java.net.URLDecoder

class DeepLinkActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_deep_link

    override fun initData() {
        val intent = intent
        val action = intent.action
        val data = intent.data
        if (data == null) {
            finish()
            return
        }
        val scheme = data.scheme
        val host = data.host
        val path = data.path

        val port = data.port
        val argumentNames = data.queryParameterNames

        // The lookup is by simple class name, so MainActivity must already be recorded in
        // ActivityCollector.
        if (!ActivityCollector.containsActivity(MainActivity::class.java.simpleName)) {
            val intentMain = Intent(this, MainActivity::class.java)
            if (argumentNames.contains("app_route")) {
                intentMain.putExtra("data", data.getQueryParameter("app_route"))
            }
            startActivity(intentMain)
            finish()
        } else {
            if (argumentNames.contains("app_route")) {
                openShopFromJson(data.getQueryParameter("app_route"))
            } else {
                val intentMain = Intent(this, MainActivity::class.java)
                // Without app_route, MainActivity is simply brought up again before this activity
                // finishes.
                startActivity(intentMain)
            }
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    private fun openShopFromJson(json: String?) {
        if (!TextUtils.isEmpty(json)) {
            // Percent escapes are decoded, e.g. "%7B" becomes "{"; malformed escapes raise
            // IllegalArgumentException, and the raw string is used.
            val jsonStr = try {
                URLDecoder.decode(json, "utf-8")
            } catch (e: IllegalArgumentException) {
                json!!
            }
            val jsonObject = try {
                JsonParser().parse(jsonStr)
            } catch (e: JsonParseException) {
                MyLogger.logError(jsonStr)
                return
            }
            // JSON that parses but is not an object, such as an array or a number, is logged and
            // ignored.
            if (jsonObject == null || !jsonObject.isJsonObject) {
                MyLogger.logError(jsonStr)
                return
            }
            val asJsonObject = jsonObject.asJsonObject
            val path = stringMember(asJsonObject, "path")
            val shopUniqueId = stringMember(asJsonObject, "shopUniqueId")
            val initialView = stringMember(asJsonObject, "initialView")
            // Both shopUniqueId and initialView must be present as primitives before the VR page
            // opens.
            if (shopUniqueId == null || initialView == null) {
                MyLogger.logError(jsonStr)
                return
            }
            // Passes whether the user currently has a token.
            SkipToVrWebUtil.toVrWebPage(this, shopUniqueId, "", initialView, BaseManager.hasToken(), "")
            MyLogger.logError(jsonStr)
        }
    }

    private fun stringMember(obj: JsonObject, name: String): String? {
        val element = obj.get(name)
        // Numbers and booleans come back as their string form; objects, arrays, JSON null and
        // missing members give null.
        return if (element != null && element.isJsonPrimitive) element.asString else null
    }
}
