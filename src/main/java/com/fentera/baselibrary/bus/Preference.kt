/*
 * A property delegate backed by the "preference" SharedPreferences file. The default's runtime
 * type chooses the getter and the assigned value's type chooses the setter. Each access looks the
 * file up again through AppContextHolder, so AppContextHolder.init must run first.
 */
package com.fentera.baselibrary.bus

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the app's SharedPreferences under key, typed by its default (String,
 * Boolean, Int or Long); reading an unsaved key gives the default.
 */
class Preference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * This is a getter, not a stored value, so the delegate can exist before AppContextHolder is
     * initialised.
     */
    private val prefs
        get() = AppContextHolder.context.getSharedPreferences("preference", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // A null default matches no branch and throws.
        when (default) {
            is String -> getString(key, default)
            is Boolean -> getBoolean(key, default)
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            else -> throw IllegalArgumentException("Preference $key: unsupported type")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(prefs.edit()) {
            // An unsupported type throws before apply, so nothing is written.
            when (value) {
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                else -> throw IllegalArgumentException("Preference $key: unsupported type")
            }
            // apply writes to disk in the background, but later reads see the new value at once.
            apply()
        }
    }
}
