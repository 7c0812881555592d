/*
 * Shows one picture, which Glide loads from the content address in the result_uri extra.
 */
package com.qb.camera.module.camera.ui

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.tuopu.xpxja.R

/** The saved picture, read back from the album. */
class SavePictureResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_result)
        // Glide ties the load to this activity, so the load stops when the screen is destroyed.
        Glide.with(this).load(intent.getParcelableExtra<Uri>("result_uri")).into(findViewById<ImageView>(R.id.imgResult))
    }
}
