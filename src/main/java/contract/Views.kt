/*
 * Contracts between presenters and screens: a splash screen must handle config, login and network
 * failure, while every photo-screen callback has an empty default so a screen overrides only what
 * it uses.
 */
package contract

import com.qb.camera.module.base.BaseView
import com.qb.camera.module.home.model.bean.UserEntity
import model.AppConfig
import model.ImageResult

/**
 * Presenters reach it by casting their view with as?, so a view of another type gets no callbacks.
 */
interface SplashView : BaseView {
    fun onConfigLoaded(config: AppConfig)

    fun onLoginSuccess(user: UserEntity?)

    fun onNetworkError()
}

/** The photo screens; each overrides what it shows. */
interface HairPaintView : BaseView {
    fun submitImageUrl(url: String?) {}

    fun handleUploadResult(response: ImageResult?) {}

    fun startLoadingAnimation() {}

    fun onUploadComplete() {}

    fun showProgressDialog() {}

    fun dismissLoadingDialog() {}

    fun showMessage(message: String?) {}

    fun onNoData() {}

    fun onItemsLoaded(items: MutableList<*>?) {}

    fun onRetry() {}

    fun onEmpty() {}

    fun showResult(result: ImageResult?) {}

    fun showToast(msg: String?) {}

    fun onCancel() {}

    fun onDismiss() {}

    fun onHidden() {}
}
