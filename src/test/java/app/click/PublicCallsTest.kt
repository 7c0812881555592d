/*
 * Robolectric checks of DebouncedClickListener and DrawableFactory: kind 0 dismisses its dialog
 * before running the action, kind 1 drops a repeat tap on the same view within a second using
 * LocalStorage's shared last-click fields, and shapes scale corners and stroke with screen
 * density.
 */
package app.click

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import storage.LocalStorage

@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    @Test
    fun kindZeroDismissesDialogThenRuns() {
        val context = RuntimeEnvironment.getApplication()
        // AppCompat's AlertDialog needs an AppCompat theme, so the app theme is set first.
        context.setTheme(com.tuopu.xpxja.R.style.AppTheme)
        val dialog = AlertDialog.Builder(context).create().apply { show() }
        var showingWhenRun = true
        // The clicked view is null because kind 0 works on the dialog it holds.
        DebouncedClickListener(dialog, { showingWhenRun = dialog.isShowing }, 0).onClick(null)
        assertFalse(showingWhenRun)
    }

    @Test
    fun repeatedTapRunsAtMostOnceASecond() {
        val context = RuntimeEnvironment.getApplication()
        val (first, second) = View(context) to View(context)
        var runs = 0
        val tapFirst = DebouncedClickListener(first, { runs++ }, 1)
        tapFirst.onClick(first)
        tapFirst.onClick(first)
        assertEquals(1, runs)
        DebouncedClickListener(second, { runs++ }, 1).onClick(second)
        assertEquals(2, runs)
        // Backdating the stored click of first to 1001 ms ago lets the next tap pass the
        // one-second window.
        LocalStorage.lastClickedViewHash = first.hashCode()
        LocalStorage.lastClickTime = System.currentTimeMillis() - 1001
        tapFirst.onClick(first)
        assertEquals(3, runs)
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun shapeHasColourScaledCornersAndStroke() {
        val shape = DrawableFactory.createShape(DrawableFactory.ShapeType.OVAL, 0xFF51A2FF.toInt(), 0xFF000000.toInt())
        assertEquals(GradientDrawable.OVAL, shape.shape)
        assertEquals(0xFF51A2FF.toInt(), shape.color!!.defaultColor)
        // xxhdpi has density 3, so 15 px corners and a 3 px stroke mean 5 dp and 1 dp.
        assertEquals(15f, shape.cornerRadius)
        assertEquals(3, shadowOf(shape).strokeWidth)
    }

    @Test
    @Config(qualifiers = "ldpi")
    fun strokeIsAtLeastOnePixel() {
        // ldpi has density 0.75, so a 1 dp stroke must round up to 1 px.
        assertEquals(1, shadowOf(DrawableFactory.createShape(DrawableFactory.ShapeType.LINE, 0, 0)).strokeWidth)
    }
}
