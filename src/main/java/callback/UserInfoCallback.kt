/*
 * Turns a user-info reply into a UserEntity for the listener, and reports failures after the base
 * observer has logged them.
 */
package callback

import app.api.ApiResponse
import com.qb.camera.module.base.BaseObserver
import com.qb.camera.module.home.model.bean.UserEntity

class UserInfoCallback(val listener: Listener) : BaseObserver<ApiResponse>() {
    interface Listener {
        fun onUserInfo(user: UserEntity)

        fun onFailure()
    }

    override fun onNext(t: ApiResponse) = listener.onUserInfo(t.dataAs(UserEntity::class.java))

    override fun onError(e: Throwable) {
        super.onError(e)
        listener.onFailure()
    }
}
