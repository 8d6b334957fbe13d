/*
 * Implements the order presenter by sending every contract call through one helper. The helper
 * runs the MainApi observable on an IO thread and delivers the outcome on the main thread. It then
 * passes the value or the error's message to the view under the caller's code. Loading is shown
 * and hidden only when the caller asks for it. Each subscription is bound to RxLife.ON_DESTROY
 * through bindRxLifeEx.
 */
package com.ralbetra.shop.ui.order

import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.industrialpark.data.http.HttpClientUtils
import com.ralbetra.shop.data.repository.MainApi
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 订单请求。Each answer goes to the view's onResult with the request's code, each failure to
 * onErrorResult with the server's message.
 */
class OrderPresenter : RxLifePresenter<OrderContract.OrderView>(), OrderContract.OrderPresenter {

    /**
     * HttpClientUtils.Builder.build() is called again for every request; this class keeps no
     * client of its own.
     */
    private fun api(): MainApi = HttpClientUtils.Builder.build()

    /**
     * The same showLoading value decides both showLoading and hideLoading, so the indicator is
     * paired on success and on failure.
     */
    private fun <T> request(what: Int, observable: Observable<ResDelegate<T>>, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }
        // Work is subscribed on the IO scheduler and observed on the Android main thread, so
        // onResult and onErrorResult may touch views directly.
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeEx({
                if (showLoading) mvpView.hideLoading()
                mvpView.onResult(what, it)
            }, {
                // Without hiding here, a failed request would leave the loading indicator on
                // screen.
                if (showLoading) mvpView.hideLoading()
                // Only the throwable's message reaches the view, and it may be null.
                mvpView.onErrorResult(what, it.message)
            }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * Builds the body {"orderCode": orderCode} shared by the detail and delete requests.
     */
    private fun orderCodeBody(orderCode: String): JsonObject {
        val body = JsonObject()
        body.addProperty("orderCode", orderCode)
        return body
    }

    override fun requestOrders(what: Int, params: JsonObject, showLoading: Boolean) =
        request(what, api().getOrderList(params), showLoading)

    override fun requestOrderDetail(what: Int, orderCode: String, showLoading: Boolean) =
        request(what, api().getOrderDetail(orderCodeBody(orderCode)), showLoading)

    override fun deleteOrder(what: Int, orderCode: String, showLoading: Boolean) =
        request(what, api().deleteOrder(orderCodeBody(orderCode)), showLoading)

    override fun confirmReceipt(what: Int, params: JsonObject, showLoading: Boolean) =
        request(what, api().confirmReceipt(params), showLoading)

    override fun requestPayToken(what: Int) =
        request(what, api().getOrderToken(), false)

    /**
     * The API takes the token first and the params second, the reverse of this method's
     * parameters.
     */
    override fun createOrder(what: Int, params: JsonObject, token: String, showLoading: Boolean) =
        request(what, api().createOrder(token, params), showLoading)

    override fun requestPayParams(what: Int, params: JsonObject, token: String, showLoading: Boolean) =
        request(what, api().payOrder(token, params), showLoading)

    override fun queryPayResult(what: Int, params: JsonObject, showLoading: Boolean) =
        request(what, api().getPayResult(params), showLoading)

    override fun checkGoodsStatus(what: Int, params: JsonObject, showLoading: Boolean) =
        request(what, api().getGoodsStatus(params), showLoading)

    /**
     * labelId is passed straight to the API with no JSON wrapper.
     */
    override fun getGoodsInfo(what: Int, labelId: String, showLoading: Boolean) =
        request(what, api().getOrderGoodsInfo(labelId), showLoading)

    override fun getCityData(what: Int) =
        request(what, api().getCityData(), false)
}
