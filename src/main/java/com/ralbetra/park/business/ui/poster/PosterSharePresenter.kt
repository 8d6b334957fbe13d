/*
 * Follows the same fetch flow as PosterPresenter but is typed against PosterShareContract. Each
 * call shows loading, requests the share shop or goods info on the IO scheduler, handles the
 * result on the main thread, and hides loading whichever way the request ends. The subscription is
 * bound to ON_DESTROY.
 */
package com.ralbetra.park.business.ui.poster

import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PosterSharePresenter:
        RxLifePresenter<PosterShareContract.IPosterShareView>()
        , PosterShareContract.IPosterSharePresenter {
    override fun getShopInfo(shopUniqueId: String) {
        mvpView.showLoading()
        val observable = BusinessHttpClientUtils.Builder.build().getShareShopInfo(shopUniqueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // subscribeEx splits the stream into a success lambda and an error lambda that receives an
        // ErrorInfo. bindRxLifeEx then attaches the returned subscription to the ON_DESTROY event.
        this.bindRxLifeEx(this.subscribeEx(
                observable,
                { bean: ShopInfoBean? ->
                    bean?.let {
                        mvpView.setShopData(it)
                    }
                    // hideLoading sits outside the null check, so an empty body still ends the
                    // loading state.
                    mvpView.hideLoading()
                },
                { it: RxLifePresenter.ErrorInfo ->
                    MyLogger.logError("error:$it")
                    // The full ErrorInfo is logged, but only its message reaches the view, and
                    // that message may be null.
                    mvpView.showErrorView(it.message)
                    mvpView.hideLoading()
                }
        ), RxLifePresenter.RxLife.ON_DESTROY)
    }

    override fun getGoodsInfo(tagId: String) {
        mvpView.showLoading()
        val observable = BusinessHttpClientUtils.Builder.build().getShareGoodsInfo(tagId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        this.bindRxLifeEx(this.subscribeEx(
                observable,
                { bean: GoodsInfoBean? ->
                    bean?.let {
                        mvpView.setGoodsData(it)
                    }
                    mvpView.hideLoading()
                },
                { it: RxLifePresenter.ErrorInfo ->
                    MyLogger.logError("error:$it")
                    mvpView.showErrorView(it.message)
                    mvpView.hideLoading()
                }
        ), RxLifePresenter.RxLife.ON_DESTROY)
    }
}
