/*
 * Passes shop, label, goods, classification, guide-type, file and storage-credential requests from
 * the attached view to the HTTP client and sends each outcome back to that view. Every method
 * takes the same path: optionally show a loading indicator, ask
 * BusinessHttpClientUtils.Builder.build() for an Observable, run it on the io scheduler, observe
 * on the main thread, then report the outcome through subscribeEx. The only shared state is
 * mvpView from the RxLifePresenter base. Results and errors reach the view through the same two
 * callbacks, tagged with the caller's requestCode.
 */
package com.ralbetra.park.business.ui.shop

import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.industrialpark.data.http.BusinessHttpClientUtils
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * UI层与业务层的中间层
 *
 */
class ShopPresenter : RxLifePresenter<ShopContract.IShopView>(), ShopContract.IShopPresenter {

    /**
     * 查询店铺信息
     * @param requestCode Int
     */
    override fun getShopInfo(requestCode: Int, shopUniqueId: String, showLoading: Boolean) {
        // showLoading only controls whether the indicator is shown here; hideLoading is called on
        // both success and error whatever its value, so the view must accept a hide without a
        // matching show.
        if (showLoading) {
            mvpView.showLoading()
        }
        // The request is set to run on the Schedulers.io() scheduler. observeOn moves the callbacks
        // to the Android main thread, which is where mvpView may be touched.
        val observable = BusinessHttpClientUtils.Builder.build().getShopInfo(shopUniqueId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // The caller's requestCode is handed back unchanged so the view can tell which request
        // answered. For example, getShopInfo(1, …) and getShopCountAuthor(2, …) started together
        // may finish in either order, and the view routes by the 1 or 2 it receives.
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * 查询店铺标签信息
     * @param requestCode Int
     * @param showLoading Boolean
     */
    override fun getLabelInfo(requestCode: Int, data: JsonObject, showLoading: Boolean) {
        // The loading step runs on the calling thread before the request is subscribed, so this
        // method should be called from a thread where mvpView may be touched.
        if (showLoading) {
            mvpView.showLoading()
        }
        // The JsonObject body is passed to the client as is; this presenter neither reads nor
        // validates it.
        val observable = BusinessHttpClientUtils.Builder.build().getLabelInfo(data).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // Callbacks report first and hide second, so the view's onSuccess or showError runs while
        // the indicator is still visible. No onComplete handler is given here.
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * 更改店铺信息
     * @param requestCode Int
     * @param data JsonObject
     * @param showLoading Boolean
     */
    override fun editShopInfo(requestCode: Int, data: JsonObject, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }
        // Same flow as the query methods; the edit body goes straight to editShopInfo and the
        // server response is delivered through onSuccess.
        val observable = BusinessHttpClientUtils.Builder.build().editShopInfo(data).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * 上传店铺的标签头像
     * @param requestCode Int
     * @param path ArrayList<String>
     * @param showLoading Boolean
     */
    override fun uploadShopLogo(requestCode: Int, path: ArrayList<String>, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }
        // The map holds the plain form fields sent alongside the files; buildParts combines it
        // with the local file paths into the multipart body.
        val tmpMap = HashMap<String, String>()
        // Both upload methods send the same imgType value; only the client endpoint differs
        // between them.
        tmpMap["imgType"] = "2"
        // Every path in the list is given to buildParts in one call, so one upload request carries
        // all the files, and one onSuccess or showError answers for the whole batch.
        val observable = BusinessHttpClientUtils.Builder.build().uploadFiles(BusinessHttpClientUtils.buildParts(tmpMap, path)).subscribeOn(
                Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // Upload failures are also logged with MyLogger before the view is told, so the full
        // Throwable is kept beyond its message.
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    MyLogger.logDebug(it)
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * 上传店铺视频照片
     * @param requestCode Int
     * @param path ArrayList<String>
     * @param showLoading Boolean
     */
    override fun uploadShopFile(requestCode: Int, path: ArrayList<String>, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }
        val tmpMap = HashMap<String, String>()
        tmpMap["imgType"] = "2"
        // Same parts as uploadShopLogo, sent to uploadShopVideoPhoto instead of uploadFiles.
        val observable = BusinessHttpClientUtils.Builder.build().uploadShopVideoPhoto(BusinessHttpClientUtils.buildParts(tmpMap, path))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // Throwable.message is nullable, so showError may receive null; the view has to handle a
        // missing message.
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    MyLogger.logDebug(it)
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * 获取浏览量以及成交金额
     * @param requestCode Int
     * @param shopUniqueId String
     * @param showLoading Boolean
     */
    override fun getShopCountAuthor(requestCode: Int, shopUniqueId: String, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }
        // The client call gets only the shop's unique id; the response is passed through without
        // any change to onSuccess.
        val observable =
                BusinessHttpClientUtils.Builder.build().getShopCountAuthor(shopUniqueId).subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread())
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * 获取商品信息
     * @param requestCode Int
     * @param tagId String
     * @param showLoading Boolean
     */
    override fun getGoodsInfo(requestCode: Int, tagId: String, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }
        // The tagId string is passed through unchanged as the lookup key for the goods request.
        val observable =
                BusinessHttpClientUtils.Builder.build().getGoodsInfo(tagId).subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread())
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * 获取店铺对应的分类标签
     * @param requestCode Int
     * @param showDisabel Boolean
     * @param showLoading Boolean
     */
    override fun getClassifyInfo(requestCode: Int, showDisabel: Boolean, showLoading: Boolean) {
        // showDisabel is not read in this method; the request below takes no arguments.
        if (showLoading) {
            mvpView.showLoading()
        }
        // The response, whatever it contains, goes to the view under this requestCode.
        val observable =
                BusinessHttpClientUtils.Builder.build().getClassifyInfo().subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread())
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * 修改商品信息
     * @param requestCode Int
     * @param data JsonObject
     * @param showLoading Boolean
     */
    override fun updateGoodsInfo(requestCode: Int, data: JsonObject, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }
        // Any emission from the Observable becomes one onSuccess call, so a source that emits
        // twice would notify the view twice.
        val observable =
                BusinessHttpClientUtils.Builder.build().updateGoodsInfo(data).subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread())
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * 查询导购id类型
     * @param requestCode Int
     * @param shopId String
     * @param showLoading Boolean
     */
    override fun queryGuideType(requestCode: Int, shopId: String, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }
        // shopId is forwarded as the only argument to queryGuideType.
        val observable =
                BusinessHttpClientUtils.Builder.build().queryGuideType(shopId).subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread())
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * 获取App的Oss服务信息
     * @param requestCode Int
     */
    override fun getAliOssInfo(requestCode: Int) {
        // This method has no showLoading parameter and never shows the indicator, yet both
        // callbacks still call hideLoading.
        val observable =
                BusinessHttpClientUtils.Builder.build().getAliOssToken().subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread())
        // The credentials response is handed to the view as is through onSuccess.
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * 确认上传头像成功的图片信息
     * @param requestCode Int
     * @param data JsonObject
     */
    override fun getFileInfo(requestCode: Int, data: JsonObject) {

        // Like getAliOssInfo, this method takes no showLoading flag and starts the request without
        // showing the indicator.
        val observable =
                BusinessHttpClientUtils.Builder.build().getFileInfo(data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // bindRxLifeEx(RxLife.ON_DESTROY) ties this subscription to the ON_DESTROY lifecycle
        // event, as every method in this class does.
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * 商品上下架
     * @param requestCode Int
     * @param data JsonObject
     * @param showLoading Boolean
     */
    override fun uploadOrDismountGoods(requestCode: Int, data: JsonObject, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }
        // The body chooses the listing action; the presenter forwards it unread, so up and down
        // requests share this path.
        val observable =
                BusinessHttpClientUtils.Builder.build().uploadOrDismountGoods(data).subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread())
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }

    /**
     * Adds a goods entry using the same show-request-report-hide flow as updateGoodsInfo, but
     * through the client's addGoods endpoint.
     */
    override fun addGoods(requestCode: Int, data: JsonObject, showLoading: Boolean) {
        if (showLoading) {
            mvpView.showLoading()
        }
        val observable =
                BusinessHttpClientUtils.Builder.build().addGoods(data).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
        // With showLoading false the view still gets hideLoading after the result, which keeps
        // this flow the same as every other method here.
        observable.subscribeEx(
                onNext = {
                    mvpView.onSuccess(requestCode, it)
                    mvpView.hideLoading()
                },
                onError = {
                    mvpView.showError(requestCode, it.message)
                    mvpView.hideLoading()
                }).bindRxLifeEx(RxLife.ON_DESTROY)
    }
}
