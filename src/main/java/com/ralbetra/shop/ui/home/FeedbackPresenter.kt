/*
 * Runs the two network calls behind the feedback screen on the io scheduler and delivers the
 * results to the view on the main thread. Each subscription is bound to end at ON_DESTROY. upImg
 * returns one image key per call, and the activity calls feedback once it holds every key.
 */
package com.ralbetra.shop.ui.home

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class FeedbackPresenter : RxLifePresenter<FeedbackContract.IFeedbackView>(), FeedbackContract.IFeedbackPresenter {


    /**
     * Builds a body like {"remark": "...", "imgKeyList": ["k1", "k2"]}; the list is left out when
     * imgKeys is null or empty.
     */
    override fun feedback(imgKeys: List<String>?, remark: String) {
        mvpView.showLoading()
        val submitParam = JsonObject()
        submitParam.addProperty("remark", remark)
        if (imgKeys != null && imgKeys.isNotEmpty()) {
            val keys = JsonArray()
            for (key in imgKeys) keys.add(key)

            submitParam.add("imgKeyList", keys)
        }

        bindRxLifeEx(HttpClientUtils.Builder.build()
                .feedback(submitParam).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    // A null result shows no dialog, but loading is still hidden.
                    if (it != null) {
                        MyLogger.logDebug(it)
                        mvpView.showSubmitResult(it)
                    }
                    mvpView.hideLoading()
                }, {
                    // Errors show the exception message and hide loading.
                    mvpView.showToast(it.message)
                    mvpView.hideLoading()
                }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun upImg(path: ArrayList<String>) {
        val uploadParams = HashMap<String, String>()
        // Every upload sends this same fixed imgType field along with the file parts.
        uploadParams["imgType"] = "3"
        bindRxLifeEx(HttpClientUtils.Builder.build().uploadFiles(HttpClientUtils.buildParts(uploadParams,
                path)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    // A null result is not reported, so the activity's upload count does not move
                    // for that image; the loading is hidden so that the feedback can be sent again.
                    if (it != null) {
                        MyLogger.logDebug(it)
                        mvpView.onImageUploaded(it)
                    } else mvpView.hideLoading()
                }, {
                    MyLogger.logDebug(it)
                    mvpView.showToast(it.message)
                    mvpView.hideLoading()
                }), RxLifePresenter.RxLife.ON_DESTROY)
    }
}
