/*
 * Runs the two network calls behind profile editing. Each call shows loading first, runs on the io
 * scheduler, and delivers results on the main thread. uploadImages sends the file paths as parts
 * with a fixed imgType and passes the returned key to the view. editUserInfo2 posts a JSON body
 * with the id and only the non-empty fields. Both subscriptions are tied to ON_DESTROY, and
 * loading is hidden on success, null result and error alike.
 */
package com.ralbetra.shop.ui.user

import android.text.TextUtils
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserInfoPresenter : RxLifePresenter<UserInfoContract.IUserInfoView>(), UserInfoContract.IUserInfoPresenter {
    override fun editUserInfo2(id: Int, userImgKey: String?, userName: String?, code: Int) {
        mvpView.showLoading()
        val jsonObject = JsonObject()
        jsonObject.addProperty("id", id)
        // Empty or null values are left out; for example, a name-only edit with id 7 sends
        // {"id":7,"userName":"..."} and no userImgKey.
        if (!TextUtils.isEmpty(userImgKey))
            jsonObject.addProperty("userImgKey", userImgKey)
        if (!TextUtils.isEmpty(userName))
            jsonObject.addProperty("userName", userName)
        val observable = HttpClientUtils.Builder.build().editUserInfo(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.subscribeEx({ success ->
            if (success != null) {
                MyLogger.logDebug(success)
                // code is passed back unchanged, so the view can tell an avatar edit (1) from a
                // name edit (2).
                mvpView.onEditResult(success, code)
            }
            mvpView.hideLoading()
        }, {
            // On error the view only gets a toast with the message; onEditResult is not called, so
            // the screen stays open.
            mvpView.showToast(it.msg)
            mvpView.hideLoading()
        }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun uploadImages(imgs: ArrayList<String>) {
        mvpView.showLoading()
        val params = HashMap<String, String>()
        // Every upload from this presenter carries the same imgType value.
        params["imgType"] = "3"
        val observable = HttpClientUtils.Builder.build().uploadFiles(HttpClientUtils.buildParts(params, imgs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.subscribeEx({ imgKey ->
            if (imgKey != null) {
                MyLogger.logDebug(imgKey)
                // A null key skips onImageUploaded, so the save stops after the upload and no
                // profile edit is sent.
                mvpView.onImageUploaded(imgKey)
            }
            mvpView.hideLoading()
        }, {
            MyLogger.logDebug(it)
            mvpView.showToast(it.msg)
            mvpView.hideLoading()
        })
                .bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
    }

}
