/*
 * Sends search, list and detail requests through the HTTP client and hands every response or error
 * to the view under the tag the caller supplied. Search requests add a userMid property to the
 * caller's JsonObject before sending it; the list loaders send the object as given, and the
 * classify, style and brand-classify loaders send only a classifyId. The loading flag decides only
 * whether showLoading runs, while hideLoading runs after every outcome. Each subscription is
 * passed to bindRxLifeEx with ON_DESTROY, and all view calls go through the shared mvpView.
 */
package com.ralbetra.shop.ui.classify

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter.RxLife.ON_DESTROY
import com.ralbetra.park.foundation.util.AppUtils
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Presenter whose requests all follow one pattern: run the call on the IO scheduler, deliver the
 * result on the main thread, and pass the caller's tag back to the view unchanged. The view tells
 * results apart only by that tag, because every request reports through the same showResult and
 * showError.
 */
class ClassifyPersenter : RxLifePresenter<ClassifyContract.IClassifyView>(), ClassifyContract.IClassifyPresenter {

    /**
     * Changes the caller's JsonObject rather than a copy, because Gson's addProperty replaces any
     * existing userMid. If the same object is reused for a later request, it already holds the key
     * and the value is overwritten with the Android ID.
     */
    override fun searchGoods(tag: Int, data: JsonObject, loading: Boolean) {
        // With loading false the spinner is never shown, yet hideLoading still runs on both paths
        // below, so the view must accept a hide call that has no matching show.
        if (loading) mvpView.showLoading()
        data.addProperty("userMid", AppUtils.getAndroidId())
        HttpClientUtils.Builder.build().getSearchGoodsList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    // The result is delivered before the spinner is hidden, so the view fills its
                    // content while loading is still showing.
                    mvpView.showResult(tag, it)
                    // Each request hides loading on its own, so when two requests run together the
                    // first to finish dismisses the spinner while the other is still pending.
                    mvpView.hideLoading()
                }, {
                    // The throwable's message can be null, for example for exceptions created
                    // without one, so showError must accept a null text.
                    mvpView.showError(tag, it.message)
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)

    }

    /**
     * Same flow as searchGoods, sent to the shop search endpoint, and it also writes userMid into
     * the caller's object.
     */
    override fun searchShops(tag: Int, data: JsonObject, loading: Boolean) {
        if (loading) mvpView.showLoading()
        data.addProperty("userMid", AppUtils.getAndroidId())
        HttpClientUtils.Builder.build().getSearchShopList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    mvpView.showResult(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.message)
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)
    }


    /**
     * Same flow again, for goods within a shop, and it also adds userMid.
     */
    override fun searchShopGoods(tag: Int, data: JsonObject, loading: Boolean) {
        if (loading) mvpView.showLoading()
        data.addProperty("userMid", AppUtils.getAndroidId())
        HttpClientUtils.Builder.build().getSearchShopGoodsList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    mvpView.showResult(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.message)
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)
    }

    /**
     * Unlike the three search methods, this one adds no userMid, so the request body is exactly
     * what the caller built.
     */
    override fun loadOrderList(tag: Int, data: JsonObject, loading: Boolean) {
        if (loading) mvpView.showLoading()
        HttpClientUtils.Builder.build().getOrderOrClassifyList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    mvpView.showResult(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.message)
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)
    }

    /**
     * Filter options come back through the same showResult, so the tag is the only thing that
     * separates them from list results.
     */
    override fun loadFilterInfo(tag: Int, data: JsonObject, loading: Boolean) {
        if (loading) mvpView.showLoading()
        HttpClientUtils.Builder.build().getFilterInfo(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    mvpView.showResult(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.message)
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)
    }

    /**
     * Sends data unchanged to getGoodsList and follows the same loading and tag rules.
     */
    override fun loadGoodsList(tag: Int, data: JsonObject, loading: Boolean) {
        if (loading) mvpView.showLoading()
        HttpClientUtils.Builder.build().getGoodsList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    mvpView.showResult(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.message)
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)
    }

    /**
     * Sends data unchanged to getShopList and follows the same loading and tag rules.
     */
    override fun loadShopList(tag: Int, data: JsonObject, loading: Boolean) {
        if (loading) mvpView.showLoading()
        HttpClientUtils.Builder.build().getShopList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    mvpView.showResult(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.message)
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)
    }

    /**
     * Takes no loading flag and never calls showLoading, but both callbacks still call
     * hideLoading. A spinner started by another request therefore closes as soon as this one
     * finishes.
     */
    override fun loadClassifyInfo(tag: Int, classifyId: Int) {
        HttpClientUtils.Builder.build().getClassifyInfoById(classifyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    mvpView.showResult(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.message)
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)
    }

    /**
     * Passes classifyId to getStyleInfoById. Like loadClassifyInfo, it never shows loading but
     * hides it on completion.
     */
    override fun loadStyleInfo(tag: Int, classifyId: Int) {
        HttpClientUtils.Builder.build().getStyleInfoById(classifyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    mvpView.showResult(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.message)
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)
    }

    /**
     * The only id-based loader that accepts a loading flag, so the caller can choose whether to
     * show a spinner.
     */
    override fun loadBrandClassify(tag: Int, classifyId: Int, loading: Boolean) {
        if (loading) mvpView.showLoading()
        HttpClientUtils.Builder.build().getBrandClassify(classifyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    mvpView.showResult(tag, it)
                    mvpView.hideLoading()
                }, {
                    // The message may be null here as well, and it is forwarded under the same tag
                    // that success would have used.
                    mvpView.showError(tag, it.message)
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)
    }

    /**
     * Brand lists send data unchanged, without a userMid.
     */
    override fun loadBrandList(tag: Int, data: JsonObject, loading: Boolean) {
        if (loading) mvpView.showLoading()
        HttpClientUtils.Builder.build().getBrandList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    mvpView.showResult(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.message)
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)
    }

    /**
     * Sends data unchanged to getMallList.
     */
    override fun loadMallList(tag: Int, data: JsonObject, loading: Boolean) {
        if (loading) mvpView.showLoading()

        HttpClientUtils.Builder.build().getMallList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    // A caller that runs several requests through this one view has to give each
                    // its own tag, because the result here carries no other sign of which endpoint
                    // produced it.
                    mvpView.showResult(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.message)
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)
    }

    /**
     * Sends data unchanged to getBrandShopList. This is the last of the list loaders and has the
     * same hide-on-every-outcome behaviour.
     */
    override fun loadBrandShopList(tag: Int, data: JsonObject, loading: Boolean) {
        if (loading) mvpView.showLoading()

        HttpClientUtils.Builder.build().getBrandShopList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeEx({
                    mvpView.showResult(tag, it)
                    mvpView.hideLoading()
                }, {
                    mvpView.showError(tag, it.message)
                    // The error path hides loading just as the success path does, so a failed
                    // request never leaves the spinner showing.
                    mvpView.hideLoading()
                })
                .bindRxLifeEx(ON_DESTROY)
    }
}
