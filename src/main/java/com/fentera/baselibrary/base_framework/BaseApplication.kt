package com.fentera.baselibrary.base_framework

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.c.a.f
import com.c.a.h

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
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        initAnalytics()
    }

    private fun initAnalytics() {
        f.a(com.c.a.a_2(
                h.a()
                        .a("SampleApp")
                        .a()))
    }
}
