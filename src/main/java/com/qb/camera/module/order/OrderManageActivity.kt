/*
 * Shows the membership state as one line of text, chosen from AppState.user once when the screen
 * is created and not refreshed while it stays open.
 */
package com.qb.camera.module.order

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tuopu.xpxja.R
import state.AppState

/** The user's membership: account, expiry date and state. */
class OrderManageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_manage)
        val user = AppState.user
        // A permanent member skips the expiry check; otherwise isExpired picks the expired or
        // valid text, both filled with the username and expiry date.
        findViewById<TextView>(R.id.tvOrderInfo).text = when {
            user == null -> getString(R.string.order_none)
            user.isPermanent -> getString(R.string.order_permanent, user.username)
            else -> getString(
                if (user.isExpired) R.string.order_expired else R.string.order_valid, user.username, user.expireDate
            )
        }
    }
}
