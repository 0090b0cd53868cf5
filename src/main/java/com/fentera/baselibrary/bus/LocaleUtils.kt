/*
 * Applies a language chosen by an integer code to a Context and picks the method by API level.
 * From API 24 a new configuration context is created; on earlier versions the shared Resources are
 * updated in place.
 */
package com.fentera.baselibrary.bus

import android.content.Context
import android.os.Build
import java.util.Locale

object LocaleUtils {
    private fun toLocale(languageCode: Int): Locale {
        // Any code other than the two constants falls back to simplified Chinese.
        return when (languageCode) {
            LanguageConstants.chinese -> Locale.SIMPLIFIED_CHINESE
            LanguageConstants.english -> Locale.ENGLISH
            else -> Locale.SIMPLIFIED_CHINESE
        }
    }

    /**
     * Callers must use the returned Context; on older devices it is the same object, already
     * changed.
     */
    fun attachLanguage(context: Context, languageCode: Int): Context {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createLocalizedContext(context, languageCode)
        } else {
            updateLocaleLegacy(context, languageCode)
            context
        }
    }

    private fun createLocalizedContext(context: Context, languageCode: Int): Context {
        val resources = context.resources
        val locale = toLocale(languageCode)
        val config = resources.configuration
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    /** Legacy API path - only runs on API < 24 */
    @Suppress("DEPRECATION")
    private fun updateLocaleLegacy(context: Context, languageCode: Int) {
        val resources = context.resources
        val config = resources.configuration
        val locale = toLocale(languageCode)
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
