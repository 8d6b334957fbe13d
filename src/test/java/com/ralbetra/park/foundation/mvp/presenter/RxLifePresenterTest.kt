/*
 * Checks how RxLifePresenter.subscribeEx routes a stream of ResDelegate. A 200 code hands the data
 * to onSuccess. Any other code, or a thrown error, reaches onError as an ErrorInfo. bindRxLifeEx
 * ties a subscription to the presenter's onDestroy. JUnit builds a new test instance for each
 * test, so each test gets its own presenter with a view registered.
 */
package com.ralbetra.park.foundation.mvp.presenter

import com.ralbetra.park.foundation.data.ResDelegate
import com.ralbetra.park.foundation.mvp.contract.IBaseViewContract
import com.ralbetra.park.foundation.mvp.presenter.RxLifePresenter.ErrorInfo
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

class RxLifePresenterTest {

    private class View : IBaseViewContract
    private class Presenter : RxLifePresenter<View>()

    private val presenter = Presenter().apply { registerMvpView(View()) }

    /**
     * data starts as the marker "none", so a test can tell that onSuccess never ran apart from
     * onSuccess receiving null.
     */
    private fun <T> run(observable: Observable<ResDelegate<T>>): Pair<Any?, ErrorInfo?> {
        var data: Any? = "none"
        var error: ErrorInfo? = null
        // The pair is read as soon as subscribeEx returns, so the assertions expect both callbacks
        // to have run by then.
        presenter.subscribeEx(observable, onSuccess = { data = it }, onError = { error = it })
        return data to error
    }

    @Test
    fun code200GoesToSuccessWithItsData() {
        val (data, error) = run(Observable.just(ResDelegate("ok", 200, "goods")))
        assertEquals("goods", data)
        assertNull(error)
    }

    @Test
    fun otherCodesGoToErrorWithTheServersMessage() {
        val (data, error) = run(Observable.just(ResDelegate("token expired", 401, "x")))
        assertEquals("none", data)
        // The error carries the server's own code, and msg and message both hold the server's
        // text.
        assertEquals(401, error!!.code)
        assertEquals("token expired", error.msg)
        assertEquals("token expired", error.message)
    }

    @Test
    fun failuresBecomeNetworkOrServiceErrors() {
        // An IOException maps to the network message and the IllegalStateException to the service
        // message, and both get the same code 122222222.
        val network = run(Observable.error<ResDelegate<String>>(IOException("Failed to connect to /127.0.0.1:1"))).second!!
        assertEquals("网络异常，请稍后重试", network.msg)
        assertEquals(122222222, network.code)
        val service = run(Observable.error<ResDelegate<String>>(IllegalStateException("Expected BEGIN_OBJECT"))).second!!
        assertEquals("服务异常，请稍后重试", service.msg)
        assertEquals(122222222, service.code)
    }

    @Test
    fun onDestroyDisposesWhatIsBoundToIt() {
        val subject = PublishSubject.create<ResDelegate<String>>()
        var received = 0
        with(presenter) {
            // Bound to ON_DESTROY, the first onNext is counted, the one after onDestroy is not,
            // and the subject is left with no observers.
            subject.subscribeEx(onNext = { received++ }).bindRxLifeEx(RxLifePresenter.RxLife.ON_DESTROY)
        }
        subject.onNext(ResDelegate("", 200, "a"))
        presenter.onDestroy()
        subject.onNext(ResDelegate("", 200, "b"))
        assertEquals(1, received)
        assertTrue(!subject.hasObservers())
    }
}
