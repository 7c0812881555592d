/*
 * An RxJava observer with quiet defaults: subscription and completion do nothing, and errors are
 * only logged.
 */
package com.qb.camera.module.base

import app.click.AppLogger
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseObserver<T> : Observer<T> {
    override fun onSubscribe(d: Disposable) {}

    override fun onError(e: Throwable) {
        AppLogger.log("request failed: $e")
    }

    override fun onComplete() {}
}
