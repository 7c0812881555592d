/*
 * Prints the visible text of the launcher screen, depth first, and then that of any dialog still
 * showing, so the app can be looked at without asserting anything. A view that is not visible is
 * skipped along with all its children, and only TextViews with text print a line.
 */
package start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import testing.AppTest

/** Starts the app: the manifest's launcher activity with the backend stand-in up; prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class AppStart : AppTest() {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Fails here if the manifest declares no launcher activity, since
        // getLaunchIntentForPackage then returns null.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launcher.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launcher).setup().get()
        println("== ${activity.javaClass.simpleName} (backend ${server.baseUrl()})")
        print(activity.window.decorView, "")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog")
            print(it.window!!.decorView, "")
        }
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        // The indent is passed on unchanged, so every line prints at the same level.
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), indent) }
    }
}
