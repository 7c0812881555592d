/*
 * Two click actions for the privacy dialog. Agreeing leaves the dialog to the callback, which
 * receives it; refusing closes it before telling the callback.
 */
package app.click

import android.app.Dialog

class AgreeClickListener(val callback: DialogUtils.PrivacyDialogCallback, val dialog: Dialog) : () -> Unit {
    override fun invoke() = callback.onAgree(dialog)
}

class NotAgreeClickListener(val dialog: Dialog, val callback: DialogUtils.PrivacyDialogCallback) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        callback.onNotAgree()
    }
}
