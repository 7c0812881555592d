/*
 * Shows the membership page: a list of two pay ways, the agreement text with its linked part, and
 * a login entry. A successful login stores the user and leaves for the home screen only when the
 * membership is still valid.
 */
package com.qb.camera.module.home.ui

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.ChoosePayCallback
import app.ui.common.ListenerAdapter
import app.ui.common.LoginDialog
import app.ui.common.UserAgreementSpan
import click.setOnSingleClickListener
import com.qb.camera.module.home.adapter.PayWayAdapter
import com.qb.camera.module.home.model.bean.UserEntity
import com.tuopu.xpxja.R
import entity.PayWay
import state.AppState

/** The membership page: pay ways, the user agreement and the account login. */
class ChoosePayActivity : AppCompatActivity() {
    var selectedPayWay: PayWay? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_pay)
        val payWays = arrayListOf(PayWay("微信支付", "wepay"), PayWay("支付宝", "aliPay"))
        val adapter = PayWayAdapter(payWays)
        // The selection starts at the adapter's selected position, before any click changes it.
        selectedPayWay = payWays[adapter.selectedPosition]
        adapter.setOnItemClickListener(ListenerAdapter(adapter, this))
        findViewById<RecyclerView>(R.id.payWayRv).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        val agreement = getString(R.string.pay_agreement)
        findViewById<TextView>(R.id.tvAgreement).apply {
            text = SpannableString(agreement).apply {
                // The link runs from the first 《 to the end of the text.
                setSpan(UserAgreementSpan(this@ChoosePayActivity), agreement.indexOf('《'), agreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Without LinkMovementMethod the span would draw but would not react to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<TextView>(R.id.tvLogin).setOnSingleClickListener {
            LoginDialog(this, ChoosePayCallback(this)).show()
        }
    }

    /** A logged-in member goes on to the home screen. */
    fun onLoginSuccess(user: UserEntity) {
        AppState.user = user
        // An expired, non-permanent user stays on this page and is still stored in AppState.
        if (user.isPermanent || !user.isExpired) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
