package com.sylelio.zd.base.rx

import io.reactivex.Observable
import io.reactivex.Observer

/**
 * Emits the current value first on every subscription, then the changes that the listener
 * reports.
 */
abstract class InitialValueObservable<T> : Observable<T>() {

    override fun subscribeActual(observer: Observer<in T>) {
        subscribeListener(observer)
        observer.onNext(initialValue)
    }

    protected abstract fun subscribeListener(observer: Observer<in T>)

    protected abstract val initialValue: T
}
