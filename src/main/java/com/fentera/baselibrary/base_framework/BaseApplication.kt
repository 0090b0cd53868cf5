/*
 * Installs MultiDex when the base context is attached, and on creation registers a
 * pretty-formatting Logger adapter under a fixed tag. The class is open so app subclasses inherit
 * this setup.
 */
package com.fentera.baselibrary.base_framework

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

// 基类添加 open 关键字，允许子类继承
open class BaseApplication : MultiDexApplication() {

    companion object{
        private val lazyInstance:BaseApplication by lazy (
            mode = LazyThreadSafetyMode.SYNCHRONIZED,
                initializer = {BaseApplication()}
        )
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // This runs before onCreate so that classes in secondary dex files can load on older
        // platforms.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        initAnalytics()
    }

    private fun initAnalytics() {
        // Each call adds another adapter, so this is called only once, from onCreate.
        Logger.addLogAdapter(AndroidLogAdapter(
                PrettyFormatStrategy.newBuilder()
                        .tag("SampleApp")
                        .build()))
    }
}
