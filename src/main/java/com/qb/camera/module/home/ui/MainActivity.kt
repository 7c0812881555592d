/*
 * Hosts the home fragment and listens on the event bus for a template choice. It turns that choice
 * into a picture-picking screen carrying the template and category ids.
 */
package com.qb.camera.module.home.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qb.camera.module.camera.ui.ChoosePictureActivity
import com.tuopu.xpxja.R
import event.OpenTemplateEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The home screen; a chosen template opens the picture flow. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores the fragment, so adding it again would make
        // a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.mainContainer, HomeFragment()).commitNow()
        }
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN delivery runs this on the main thread, whichever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenTemplate(event: OpenTemplateEvent) {
        startActivity(
            Intent(this, ChoosePictureActivity::class.java)
                .putExtra("templateId", event.templateId)
                .putExtra("templateCategoryId", event.templateCategoryId)
        )
    }
}
