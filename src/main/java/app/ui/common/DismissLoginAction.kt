/*
 * Click action that closes the login dialog it was built with.
 */
package app.ui.common

class DismissLoginAction(val dialog: LoginDialog) : () -> Unit {

    override fun invoke() {
        dismissDialog()
    }

    fun dismissDialog() {
        dialog.dismiss()
    }
}
