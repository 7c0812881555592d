/*
 * Subclasses implement a one-argument onResourceReady; Glide's two-argument callback forwards to
 * it, dropping the transition, and onLoadCleared is left to subclasses.
 */
package target

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** A Glide target that only needs the loaded resource. */
abstract class ImageTarget<T : Any> : CustomTarget<T>() {
    abstract fun onResourceReady(resource: T)

    override fun onResourceReady(resource: T, transition: Transition<in T>?) = onResourceReady(resource)
}
