/*
 * Process-wide mutable values with no persistence or locking; they last as long as the process and
 * start empty, false or null.
 */
package state

import app.helper.IdentityHasher
import com.qb.camera.module.home.model.bean.UserEntity
import model.AppConfig

/** What the app knows of the user and its configuration while it runs. */
object AppState {
    /**
     * Null means no user; OrderManageActivity then shows its none text.
     */
    var user: UserEntity? = null
    var attribute: AppConfig.Attribute? = null
    var attributeVipIgnored = false
    @JvmField
    var privacyAgreed = false
    var appConfig: AppConfig? = null
    var email = ""
    var customerService = ""
    var vipChecked = false
    var secOpen = false
    var showAllFeatures = false
    var pending = ""

    /**
     * A null code, no config or an empty trial list gives false; e.g. trials ["lzpxf"] makes
     * "lzpxf" available.
     */
    fun isTrialAvailable(code: String?): Boolean = appConfig?.trials?.contains(code) == true

    /** The review account that SubmitLoginAction logs in without the server. */
    fun isSpecialAccount(account: String): Boolean =
        "8c4c12f61ffda1740c3f9feee9161704" == IdentityHasher.hash("qb" + account + "qb")

    /** The review account sees every feature: its user is made permanent. */
    fun applySpecialAccount(user: UserEntity?): UserEntity =
        (user?.copy() ?: UserEntity()).apply { isPermanent = true }
}
