/*
 * Fetches VR goods, shops, guide types, shop overview pages and shop categories over HTTP and
 * passes each result to the view. Every method runs the same pipeline: it may show a loading
 * state, builds a request through BusinessHttpClientUtils, subscribes on the io scheduler and
 * observes on the Android main thread. It then attaches success and error lambdas through
 * subscribeEx and binds the subscription to the ON_DESTROY event with bindRxLifeEx. The paged
 * methods compare the page argument against the pages count in the response to toggle load-more.
 * They use showLoading to choose between hideLoading and refreshAndLoadComplete when the request
 * ends.
 */
package com.ralbetra.park.business.ui.fragment

import com.ralbetra.park.business.utils.CommonUtils
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds no fields of its own, so every call builds a new client request and reads its inputs from
 * arguments or from mvpView.parameter.
 */
class VRPresenter : RxLifePresenter<VRContract.IVRView>(), VRContract.IVRPresenter {


    /**
     * The request body comes only from mvpView.parameter, and page is used only to judge the
     * response, so the caller must put the same page number into that parameter before calling.
     */
    override fun getGoodsData(showLoading: Boolean, page: Int) {
        if (showLoading) {
            mvpView.showLoading()
        }

        // Because of observeOn(mainThread), the success and error lambdas below can touch the view
        // directly.
        val observable = BusinessHttpClientUtils.Builder.build()
            .getVRGoods(mvpView.parameter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        bindRxLifeEx(subscribeEx(observable, { bean ->
            if (bean != null) {
                // Load-more stays enabled until the requested page equals the server's page count:
                // page 2 of 3 enables it, and page 3 of 3 disables it.
                mvpView.setCanLoadMore(page != bean.pages)
                // When list is null, only the load-more flag above is applied, and neither data
                // nor the empty view is shown.
                bean.list?.let { list ->
                    if (list.isNotEmpty()) {
                        mvpView.setGoodsData(list)
                    } else if (page == 1) {
                        mvpView.showEmptyView()
                    } else {
                        // An empty page after the first keeps the items already shown and turns
                        // load-more off, overriding the flag set just above.
                        mvpView.setCanLoadMore(false)
                    }
                }
            } else {
                mvpView.showEmptyView()
            }

            // When showLoading is true this was a first load with a loading indicator, and
            // otherwise it was a refresh or load-more whose widgets must be stopped. Both the
            // success and error paths end this way, so the UI is never left waiting.
            if (showLoading) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }

        }, {
            MyLogger.logError("error:$it")
            // Shows the error view on any failure, whichever page was requested.
            mvpView.showErrorView()

            if (showLoading) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Follows the same paging rules as getGoodsData but calls getVRShop and delivers rows through
     * setShopData.
     */
    override fun getShopData(showLoading: Boolean, page: Int) {
        if (showLoading) {
            mvpView.showLoading()
        }

        val observable = BusinessHttpClientUtils.Builder.build()
            .getVRShop(mvpView.parameter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        bindRxLifeEx(subscribeEx(observable, { bean ->
            if (bean != null) {
                mvpView.setCanLoadMore(page != bean.pages)
                bean.list?.let { list ->
                    if (list.isNotEmpty()) {
                        mvpView.setShopData(list)
                    } else if (page == 1) {
                        mvpView.showEmptyView()
                    } else {
                        mvpView.setCanLoadMore(false)
                    }
                }
            } else {
                mvpView.showEmptyView()
            }

            if (showLoading) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }

        }, {
            MyLogger.logError("error:$it")
            mvpView.showErrorView()

            if (showLoading) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * type and showLoading are passed back unchanged in getShopCountAuthorSuccess, so the view can
     * tell which request this result answers.
     */
    override fun getShopCountAuthor(type: Int, shopUniqueId: String, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }

        val observable = BusinessHttpClientUtils.Builder.build()
            .getShopCountAuthor(shopUniqueId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        bindRxLifeEx(subscribeEx(observable, {
            // The result is asserted non-null with !!, so a null result throws inside this lambda
            // before hideLoading runs.
            mvpView.getShopCountAuthorSuccess(type, it!!, showLoading)
            mvpView.hideLoading()
        }, {
            // On failure only the loading state is cleared: nothing is logged and no error view is
            // shown.
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Sends the caller's JsonObject as the request body unchanged.
     */
    override fun uploadOrDismountGoods(tag: Int, data: JsonObject, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }
        val observable = BusinessHttpClientUtils.Builder.build()
            .uploadOrDismountGoods(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        bindRxLifeEx(subscribeEx(observable, {
            mvpView.uploadOrDismountGoodsSuccess(it!!)
            mvpView.hideLoading()
        }, {
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun queryGuideType(tag: Int, shopId: String, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }

        val observable = BusinessHttpClientUtils.Builder.build()
            .queryGuideType(shopId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // A null response is ignored without notifying the view, but loading is still hidden.
        bindRxLifeEx(subscribeEx(observable, { bean ->
            if (bean != null) {
                mvpView.queryGuideTypeSuccess(bean)
            }
            mvpView.hideLoading()
        }, {
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Unlike the other paged methods, the caller supplies the request body, and the whole response
     * bean, not just its list, goes to the view.
     */
    override fun getShopOverviewList(
        tag: Int,
        data: JsonObject,
        showLoading: Boolean,
        page: Int
    ) {
        if (showLoading) {
            mvpView.showLoading()
        }

        val observable = BusinessHttpClientUtils.Builder.build()
            .getShopOverviewList(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        bindRxLifeEx(subscribeEx(observable, { bean ->
            if (bean != null) {
                mvpView.setCanLoadMore(page != bean.pages)
                bean.list?.let { list ->
                    if (list.isNotEmpty()) {
                        mvpView.getShopOverviewListSuccess(bean)
                    } else if (page == 1) {
                        mvpView.showEmptyView()
                    } else {
                        mvpView.setCanLoadMore(false)
                    }
                }
            } else {
                mvpView.showEmptyView()
            }
            if (showLoading) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        }, {
            if (showLoading) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Builds its own body asking for page 1 with a page size of 9999, so one request is meant to
     * return every shop. It uses the coordinates currently held in CommonUtils.
     */
    override fun getShopList() {
        val obj = JsonObject()
        obj.addProperty("pageNo", 1)
        obj.addProperty("pageSize", 9999)
        obj.addProperty("lat", CommonUtils.lat)
        obj.addProperty("lon", CommonUtils.lon)
        obj.addProperty("name", "")

        val observable = BusinessHttpClientUtils.Builder.build()
            .getVRShop(obj)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // Paging flags are not touched here, and a null bean or list sends nothing to the view.
        // hideLoading is called on both paths even though this method never calls showLoading.
        bindRxLifeEx(subscribeEx(observable, { bean ->

            bean?.let { listData ->
                listData.list?.let { shopsList ->
                    mvpView.setShopData(shopsList)
                }
            }
            mvpView.hideLoading()
        }, {
            MyLogger.logError("error:$it")
            // Passes the throwable's message, which may be null, to the showErrorView overload
            // that takes text.
            mvpView.showErrorView(it.message)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * The request body holds only shopUniqueId. The result goes to setShopsShowCategory without
     * any paging or empty-view handling.
     */
    override fun getShopsShowCategory(shopUniqueId: String) {
        val obj = JsonObject()
        obj.addProperty("shopUniqueId", shopUniqueId)

        val observable = BusinessHttpClientUtils.Builder.build()
            .getShopsShowCategory(obj)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        bindRxLifeEx(subscribeEx(observable, { bean ->

            bean?.let { sortGoodsBean ->
                mvpView.setShopsShowCategory(sortGoodsBean)
            }
            mvpView.hideLoading()
        }, {
            MyLogger.logError("error:$it")
            mvpView.showErrorView(it.message)
            mvpView.hideLoading()
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }

    /**
     * Same flow as getGoodsData but calls getVRGoodsList. The non-empty list is passed on as a new
     * mutable copy made by toMutableList.
     */
    override fun getGoodsListData(showLoading: Boolean, page: Int) {
        if (showLoading) {
            mvpView.showLoading()
        }

        val observable = BusinessHttpClientUtils.Builder.build()
            .getVRGoodsList(mvpView.parameter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        bindRxLifeEx(subscribeEx(observable, { bean ->
            if (bean != null) {
                mvpView.setCanLoadMore(page != bean.pages)
                bean.list?.let { list ->
                    if (list.isNotEmpty()) {
                        mvpView.setVRGoodsListData(list.toMutableList())
                    } else if (page == 1) {
                        mvpView.showEmptyView()
                    } else {
                        mvpView.setCanLoadMore(false)
                    }
                }
            } else {
                mvpView.showEmptyView()
            }
            if (showLoading) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }

        }, {
            MyLogger.logError("error:$it")
            mvpView.showErrorView()
            if (showLoading) {
                mvpView.hideLoading()
            } else {
                mvpView.refreshAndLoadComplete()
            }
        }), RxLifePresenter.RxLife.ON_DESTROY)
    }
}
