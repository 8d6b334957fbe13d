/*
 * Runs the hot-product requests on an IO thread and delivers their results to the attached view on
 * the main thread. Each subscription is passed to bindRxLifeEx with the ON_DESTROY event. Every
 * success and error path ends by hiding the loading indicator, or, for list calls that are not
 * first loads, by signalling refresh completion.
 */
package com.ralbetra.park.business.ui.marketing

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HotMoneyPresenter : RxLifePresenter<HotMoneyContract.IHotMoneyView>(), HotMoneyContract.IHotMoneyPresenter {

    /**
     * isFirst picks between the loading overlay and the refresh-completion call.
     */
    override fun getDataList(isFirst: Boolean, pageIndex: Int) {
        if (isFirst) {
            mvpView.showLoading()
        }
        val observable = BusinessHttpClientUtils.Builder.build().getHotMoneyList(mvpView.getParameter())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx(observable, {
            if (it != null) {
                val pages = it.pages
                // Paging stays on unless the index equals the page count. With pages 3, index 2
                // gives true and index 3 gives false. A missing count keeps it on.
                mvpView.setCanLoadMore(pages == null || pageIndex != pages)
                val list = it.list
                if (list != null) {
                    // A null list changes no content state. An empty list shows the empty view on
                    // page 1 and only stops paging on later pages.
                    if (!list.isNullOrEmpty()) {
                        mvpView.setData(list)
                    } else {
                        if (pageIndex == 1) {
                            mvpView.showEmptyView()
                        } else {
                            mvpView.setCanLoadMore(false)
                        }
                    }
                }
            } else {
                mvpView.showEmptyView()
            }

            if (isFirst) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        }, {
            // The error is logged and the generic error view is shown without its message.
            MyLogger.logError("error:$it")
            mvpView.showErrorView()

            if (isFirst) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun setHotMoney(isHotMoney: Boolean, goodsId: Int) {
        mvpView.showLoading()
        // For goodsId 42 the body holds hotGoodsFlag, the view's shopUniqueId, and goodsId as the
        // array [42].
        val param = JsonObject()
        param.addProperty("hotGoodsFlag", isHotMoney)
        param.addProperty("shopUniqueId", mvpView.getShopId())
        val goodsIdJA = JsonArray()
        goodsIdJA.add(goodsId)
        param.add("goodsId", goodsIdJA)

        val observable = BusinessHttpClientUtils.Builder.build().setHotMoney(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx(observable, {
            mvpView.showChangeHotMoney()
            mvpView.hideLoading()
        }, {
            mvpView.showErrorView(it.errorMsg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * On success the view is notified before the loading indicator is hidden.
     */
    override fun applyHotMoneyPermission(shopUniqueId: String) {
        mvpView.showLoading()
        val observable = BusinessHttpClientUtils.Builder.build().applyHotMoneyPermission(shopUniqueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindRxLifeEx(subscribeEx(observable, {
            mvpView.applyHotMoneyPermissionSuccess()
            mvpView.hideLoading()
        }, {
            mvpView.showErrorView(it.errorMsg)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }


}
