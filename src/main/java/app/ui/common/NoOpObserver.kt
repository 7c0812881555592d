/*
 * Subscribes to an ApiResponse call and ignores its results, leaving errors to the base observer.
 */
package app.ui.common

import app.api.ApiResponse
import com.qb.camera.module.base.BaseObserver

class NoOpObserver : BaseObserver<ApiResponse>() {

    override fun onNext(t: ApiResponse) {

    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        super.onError(e)
    }
}
