/*
 * Feeds splash-time results to SplashView: the user listener and the config observer each keep a
 * presenter and cast its current view on every answer, so a gone screen or one of another type
 * gets nothing.
 */
package presenter

import app.api.ApiResponse
import callback.UserInfoCallback
import com.qb.camera.module.base.BaseObserver
import com.qb.camera.module.base.BasePresenter
import com.qb.camera.module.home.model.bean.UserEntity
import contract.SplashView
import model.AppConfig
import state.AppState

class SplashPresenter : BasePresenter()

/** Hands the loaded user, or the failure, to the splash screen. */
class UserInfoListener(val presenter: BasePresenter) : UserInfoCallback.Listener {
    override fun onUserInfo(user: UserEntity) {
        (presenter.view as? SplashView)?.onLoginSuccess(user)
    }

    override fun onFailure() {
        (presenter.view as? SplashView)?.onNetworkError()
    }
}

/** Keeps the loaded app configuration in AppState and hands it to the splash screen. */
class ConfigObserver(val presenter: BasePresenter) : BaseObserver<ApiResponse>() {
    override fun onNext(t: ApiResponse) {
        val config = t.dataAs(AppConfig::class.java)
        // Stored before the screen is told, so onConfigLoaded can already read AppState.appConfig.
        AppState.appConfig = config
        (presenter.view as? SplashView)?.onConfigLoaded(config)
    }
}
