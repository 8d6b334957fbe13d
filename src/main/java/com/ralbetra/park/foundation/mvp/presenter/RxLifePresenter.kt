package com.ralbetra.park.foundation.mvp.presenter

import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.mvp.contract.IBaseViewContract
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.ralbetra.park.foundation.util.MyLogger
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Presenter whose subscriptions are bound to a step of its view's life and disposed at that step.
 */
open class RxLifePresenter<V : Any> : IPresenterContract {

    enum class RxLife { ON_DESTROY }

    /**
     * An error as the view shows it: the server's message and code, or a network or service
     * failure under code 122222222.
     */
    class ErrorInfo(val msg: String?, val code: Int) {
        val message get() = msg
        val errorMsg get() = msg
    }

    lateinit var mvpView: V
        private set

    private val lifeDisposables = HashMap<RxLife, CompositeDisposable>()

    @Suppress("UNCHECKED_CAST")
    override fun registerMvpView(view: IBaseViewContract) {
        mvpView = view as V
    }

    fun bindRxLifeEx(disposable: Disposable, life: RxLife) {
        lifeDisposables.getOrPut(life) { CompositeDisposable() }.add(disposable)
    }

    @JvmName("bindDisposableRxLifeEx")
    fun Disposable.bindRxLifeEx(life: RxLife) = bindRxLifeEx(this, life)

    /**
     * Splits a ResDelegate stream: only code 200 reaches onNext, and its data may still be null;
     * any other code goes to onError with the server's msg and code.
     */
    fun <T> Observable<ResDelegate<T>>.subscribeEx(onNext: (T?) -> Unit = {},
                                                   onError: (ErrorInfo) -> Unit = {},
                                                   onComplete: () -> Unit = {}): Disposable {
        return this.subscribe(
            Consumer {
                if (it.code != 200) {
                    onError(ErrorInfo(it.msg, it.code))
                } else {
                    onNext(it.data)
                }
            },
            Consumer {
                MyLogger.logError(it)
                if (null != it.message && it.message!!.contains("Failed to connect"))
                    onError(ErrorInfo("网络异常，请稍后重试", 122222222))
                else
                    onError(ErrorInfo("服务异常，请稍后重试", 122222222))
            },
            Action {
                onComplete()
            })
    }

    fun <T> subscribeEx(observable: Observable<ResDelegate<T>>,
                        onSuccess: (T?) -> Unit = {},
                        onError: (ErrorInfo) -> Unit = {}): Disposable =
        observable.subscribeEx(onNext = onSuccess, onError = onError)

    override fun onCreate() {}

    override fun onStart() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onStop() {}

    override fun onDestroy() {
        lifeDisposables.remove(RxLife.ON_DESTROY)?.dispose()
    }
}
