/*
 * Builds the app's dialogs from layouts. One is a two-button tip whose buttons report back through
 * an ExitDialogListener. The other is a membership check that either runs the caller's code at
 * once or shows an order dialog instead. PrivacyDialogCallback is the contract that the privacy
 * dialog's click actions call.
 */
package app.click

import android.app.Dialog
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.qb.camera.module.home.model.bean.UserEntity
import com.tuopu.xpxja.R
import listener.ExitDialogListener

object DialogUtils {
    interface PrivacyDialogCallback {
        fun onAgree(dialog: Dialog)

        fun onNotAgree()
    }

    /** A two-button tip; each button closes the dialog, then does its part. */
    fun showTipDialog(
        activity: FragmentActivity, title: String, content: String,
        cancelText: String, sureText: String, listener: ExitDialogListener
    ) {
        // Inflated with no parent, since the dialog supplies the window that the view is set into.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_tip, null)
        val dialog = AlertDialog.Builder(activity, R.style.DialogTheme).setView(view).create()
        view.findViewById<TextView>(R.id.tvTipTitle).text = title
        view.findViewById<TextView>(R.id.tvTipContent).text = content
        view.findViewById<TextView>(R.id.tvTipCancel).apply {
            text = cancelText
            setOnClickListener(DebouncedClickListener(dialog, { listener.onExit() }, 0))
        }
        view.findViewById<TextView>(R.id.tvTipSure).apply {
            text = sureText
            setOnClickListener(DebouncedClickListener(dialog, { listener.onSave() }, 0))
        }
        dialog.show()
    }

    /** An expired, non-permanent membership gets the order popup; any other goes on to the callback. */
    fun checkUserStatus(activity: FragmentActivity, user: UserEntity, callback: () -> Unit) {
        // A permanent membership passes even when it is marked expired; for example, permanent
        // true with expired true still runs the callback.
        if (user.isPermanent || !user.isExpired) {
            callback()
            return
        }
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_order, null)
        val dialog = AlertDialog.Builder(activity, R.style.DialogTheme).setView(view).create()
        // The callback is not run on this path; only the order detail click is wired.
        view.findViewById<TextView>(R.id.tvOrderDetail).setOnClickListener(ItemClickListener(dialog, activity, 0))
        dialog.show()
    }
}
