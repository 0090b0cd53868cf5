/*
 * Reading context before init throws UninitializedPropertyAccessException, since it is lateinit.
 */
package com.fentera.baselibrary.bus

import android.content.Context

/**
 * The application context for code that has none at hand (header interceptors, Preference).
 * App.onCreate calls init before anything reads it.
 */
object AppContextHolder {
    lateinit var context: Context
        private set

    fun init(context: Context) {
        // Keeps the application context and never the passed activity.
        this.context = context.applicationContext
    }
}
