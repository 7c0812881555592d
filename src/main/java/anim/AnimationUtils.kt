/*
 * Starts an endless pulse on a view by scaling both axes together.
 */
package anim

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

object AnimationUtils {
    /** A button that breathes: it grows and shrinks again, without end. */
    fun animateView(view: View) {
        // Each cycle lasts 1200 ms and goes from 1 to 1.08 and back to 1, so restarting at 1 shows
        // no jump.
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 1.08f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 1.08f, 1f)
        ).apply {
            duration = 1200
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }
}
