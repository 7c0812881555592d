/*
 * Shows a page in-app: the toolbar title and the address come from the intent's "title" and "url"
 * extras, and AppWebViewClient handles the WebView's loading.
 */
package com.qb.camera.module.mine.ui

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.common.AppWebViewClient
import com.tuopu.xpxja.R

/** A web page (the user agreement or the privacy policy) under its title. */
class HtmlWebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html_web)
        findViewById<TextView>(R.id.tvToolbarTitle).text = intent.getStringExtra("title")
        findViewById<WebView>(R.id.webView).apply {
            webViewClient = AppWebViewClient()
            // A missing url extra loads an empty string instead of failing on null.
            loadUrl(intent.getStringExtra("url") ?: "")
        }
    }
}
