/*
 * Acts as a process-wide event bus: post pushes any object into one shared relay, and subscribers
 * pick events by class and choose the thread their callback runs on. Pass each returned Disposable
 * to dispose when its subscriber goes away.
 */
package com.ralbetra.park.foundation.util

import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

object RxBusTools {
     /**
      * Serialized so accept may be called from several threads; a PublishRelay delivers only to
      * current subscribers and never replays or terminates.
      */
     var mBus: Relay<Any> = PublishRelay.create<Any>().toSerialized()
    fun post(event:Any){
        mBus.accept(event)
    }

    fun <T : Any> toObservable(eventType: Class<T>): Observable<T> {
        return mBus.ofType(eventType)
    }


    fun hasObservers(): Boolean {
        return mBus.hasObservers()
    }

    fun dispose(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable?.dispose()
        }
    }

    fun <T : Any> subscribe2(eventType: Class<T>, scheduler: Scheduler, onNext: Consumer<T>): Disposable {
        return toObservable(eventType)
            .observeOn(scheduler)
            .subscribe(onNext)
    }

    fun <T : Any> subscribeOnMain(eventType: Class<T>,onNext: Consumer<T>):Disposable{
        return  toObservable(eventType)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onNext)

    }
}
