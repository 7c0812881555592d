/*
 * Opens the system picker and, on a result, decodes the picture and shrinks it so that its longer
 * side is at most 1280 pixels. It then writes it as a JPEG to the cache directory and passes a
 * LocalMedia describing that file to the photo screen. It closes itself after any result, picked
 * or not.
 */
package com.qb.camera.module.camera.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.luck.picture.lib.entity.LocalMedia
import com.qb.camera.module.compose.ui.LzpxfPictureActivity
import java.io.File

/** Picks one picture, writes a compressed copy and hands it to the photo screen. */
class ChoosePictureActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the picker is already open, so it is not launched a second time.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && uri != null) {
            val source = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            if (source != null) {
                // For 4000 by 3000 the scale is 1280/4000 = 0.32, giving 1280 by 960; a picture
                // already within 1280 keeps scale 1 and its size.
                val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(source.width, source.height))
                // maxOf(1, ...) keeps a very thin side from rounding to 0, which
                // createScaledBitmap rejects.
                val bitmap = Bitmap.createScaledBitmap(
                    source, maxOf(1, (source.width * scale).toInt()), maxOf(1, (source.height * scale).toInt()), true
                )
                val file = File(cacheDir, "compress_${System.currentTimeMillis()}.jpg")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
                val media = LocalMedia().apply {
                    path = uri.toString()
                    compressPath = file.absolutePath
                    isCompressed = true
                    fileName = file.name
                    mimeType = "image/jpeg"
                    width = bitmap.width
                    height = bitmap.height
                    size = file.length()
                }
                // This screen's own extras, such as the template ids, go along with the media.
                startActivity(Intent(this, LzpxfPictureActivity::class.java).putExtras(intent).putExtra("imageMedia", media))
            }
        }
        finish()
    }

    companion object {
        private const val PICK_IMAGE = 1
        private const val MAX_SIDE = 1280

        fun open(context: Context, code: String): Intent =
            Intent(context, ChoosePictureActivity::class.java).putExtra("code", code)
    }
}
