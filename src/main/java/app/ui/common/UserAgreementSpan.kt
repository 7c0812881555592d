/*
 * Turns a stretch of text into a link that opens HtmlWebActivity with a title and the user
 * agreement URL as extras. It draws the link in the color_666666 resource with the underline
 * removed, overriding the default link style set by the super call.
 */
package app.ui.common

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import app.util.AppUtils
import android.app.Activity
import com.qb.camera.module.mine.ui.HtmlWebActivity
import com.tuopu.xpxja.R

class UserAgreementSpan(val activity: Activity) : ClickableSpan() {

    override fun onClick(widget: View) {
        Intent(activity, HtmlWebActivity::class.java).apply {
            putExtra("title", "用户协议")
            putExtra("url", AppUtils.getUserAgreementUrl())
            activity.startActivity(this)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(activity, R.color.color_666666)
        ds.isUnderlineText = false
    }
}
