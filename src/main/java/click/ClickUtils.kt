/*
 * Shares one click time across banners and templates, and adds a debounced click extension for any
 * view.
 */
package click

import android.view.View
import app.click.DebouncedClickListener

object ClickUtils {
    /** Time of the last banner or template click, shared by all of them. */
    @JvmField
    var lastClickTime = 0L
}

/** A click that runs at once on a new view and at most once a second on the same view. */
fun View.setOnSingleClickListener(action: () -> Unit) {
    setOnClickListener(DebouncedClickListener(this, action, 1))
}
