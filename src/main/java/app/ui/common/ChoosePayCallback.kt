/*
 * After a successful login, hands the current user, passed through applySpecialAccount, to the
 * payment screen and then clears AppState.pending.
 */
package app.ui.common

import state.AppState
import com.qb.camera.module.home.ui.ChoosePayActivity

class ChoosePayCallback(
    val activity: ChoosePayActivity
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (success) {
            activity.onLoginSuccess(AppState.applySpecialAccount(AppState.user))
            AppState.pending = ""
        }
    }
}
