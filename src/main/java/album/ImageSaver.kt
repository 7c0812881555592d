/*
 * Saves a bitmap into the shared image collection through the content resolver. It first inserts a
 * row for the new entry, then streams the JPEG into that row's output stream.
 */
package album

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

object ImageSaver {
    /** Writes the bitmap as a JPEG into the album's Pictures folder; null when that fails. */
    fun saveBitmapToAlbum(bitmap: Bitmap, context: Context, fileName: String): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val resolver = context.contentResolver
        // A null insert means no entry was made, so there is nothing to undo.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        val written = try {
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } ?: false
        } catch (e: Exception) {
            false
        }
        // Writing fails when no stream opens, when compress returns false or when it throws; the
        // inserted row is then deleted so no empty picture is left behind.
        if (!written) {
            resolver.delete(uri, null, null)
            return null
        }
        return uri
    }
}
