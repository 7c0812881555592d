/*
 * A clickable text span that opens the privacy policy in the in-app web page and draws as a plain
 * colored link.
 */
package app.click

import android.app.Activity
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import app.util.AppUtils
import com.qb.camera.module.mine.ui.HtmlWebActivity
import com.tuopu.xpxja.R

class PrivacyPolicySpan(val activity: Activity) : ClickableSpan() {

    override fun onClick(widget: View) {
        // The web page gets its title and the policy address as extras.
        Intent(activity, HtmlWebActivity::class.java).apply {
            putExtra("title", "隐私政策")
            putExtra("url", AppUtils.getPrivacyPolicyUrl())
            activity.startActivity(this)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // Super runs first, so the color and the removed underline set after it win over the
        // default link style.
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(activity, R.color.color_51a2ff)
        ds.isUnderlineText = false
    }
}
