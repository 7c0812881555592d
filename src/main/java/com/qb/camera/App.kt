/*
 * The application class stores itself in a static field and starts MMKV storage when created;
 * reading instance before onCreate throws.
 */
package com.qb.camera

import android.app.Application
import android.content.Context
import com.tencent.mmkv.MMKV

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
    }

    companion object {
        lateinit var instance: App

        @JvmStatic
        fun getContext(): Context = instance
    }
}
