/*
 * Image helpers: getRealPosition maps a looping pager position to a list index, e.g. 7 with 3
 * pages gives 1, and returns 0 for no pages instead of dividing by zero.
 */
package utils

import android.widget.ImageView
import app.helper.IdentityHasher
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object ImageLoadUtils {
    /** The index in the banner list of a position in a looping pager. */
    @JvmStatic
    fun getRealPosition(position: Int, pageSize: Int): Int = if (pageSize == 0) 0 else position % pageSize

    /** Loads the image cropped to the view with corners of radius dp. */
    @JvmStatic
    fun loadRoundImage(url: String?, imageView: ImageView, radius: Float) {
        // The radius is multiplied by IdentityHasher.getDensity() and kept at least 1 px, e.g. 8
        // times 2.75 gives 22.
        Glide.with(imageView).load(url)
            .transform(CenterCrop(), RoundedCorners(maxOf(1, (radius * IdentityHasher.getDensity()).toInt())))
            .into(imageView)
    }
}
