/*
 * Reports shop share events to the backend and offers a confirm-then-dial helper. shareP builds a
 * JSON body with the shop id, the device's Android id and an optional tag id. It then calls a
 * login or non-login share endpoint on an IO thread and only logs the response or error on the
 * main thread. tel shows a two-button dialog whose confirm button opens the system dialer with the
 * number filled in.
 */
package com.ralbetra.park.business.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object SharePoint {
    /**
     * The returned Disposable is not kept, so the request cannot be cancelled and its result is
     * only logged, never returned to the caller.
     */
    @SuppressLint("CheckResult")
    fun shareP(shopId: String?, tagId: Int?, isLogon: Boolean) {
        val map = JsonObject()
        map.addProperty("shopUniqueId", shopId)
        map.addProperty("userMid", AppUtils.getAndroidId())
        // tagId is sent only when present; a null tagId leaves the field out of the body rather
        // than sending null.
        if (tagId != null) {
            map.addProperty("tagId", tagId)
        }
        // isLogon alone picks the endpoint; both branches send the same body and log identically.
        if (isLogon) {
            BusinessHttpClientUtils.Builder.build().shareLogin(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe (Consumer { resDelegate: ResDelegate<Any?> ->
                    MyLogger.logDebugWithTag(
                        "SharePoint",
                        resDelegate.toString()
                    )
                }, Consumer { throwable: Throwable ->
                    MyLogger.logDebugWithTag(
                        "SharePoint",
                        throwable.toString()
                    )
                })
        } else {
            BusinessHttpClientUtils.Builder.build().shareNoLogin(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe (Consumer { resDelegate: ResDelegate<Any?> ->
                    MyLogger.logDebugWithTag(
                        "SharePoint",
                        resDelegate.toString()
                    )
                }, Consumer { throwable: Throwable ->
                    MyLogger.logDebugWithTag(
                        "SharePoint",
                        throwable.toString()
                    )
                })
        }
    }

    /**
     * The confirm button uses ACTION_DIAL, which opens the dialer with the number but does not
     * place the call.
     */
    fun tel(activity: Activity, tel: String) {
        CommonDialog.Builder(activity).withTitle("拨号：$tel").withRightButtonText("确定")
            .withRightClickListener(object : CommonDialog.OnClickListener {
                override fun onClick(v: View) {
                    activity.startActivity(Intent("android.intent.action.DIAL", Uri.parse("tel:$tel")))
                }
            }).withLeftButtonText("取消")
            .withLeftClickListener(object : CommonDialog.OnClickListener {
                // The cancel button does nothing beyond what CommonDialog does on any click.
                override fun onClick(v: View) {
                }
            }).show()
    }
}
