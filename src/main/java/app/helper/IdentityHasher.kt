/*
 * Reads the system display metrics and computes MD5 digests of text. Each of the 16 digest bytes
 * becomes two hex digits, 32 in all; byte -1 gives "ff" and byte 10 gives "0a".
 */
package app.helper

import android.content.res.Resources
import java.security.MessageDigest

object IdentityHasher {
    @JvmStatic
    fun getDensity(): Float = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /** MD5 of the text, in lower-case hex. */
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
