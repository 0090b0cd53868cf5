/*
 * Integer language codes that LocaleUtils maps to Locale values.
 */
package com.fentera.baselibrary.bus

object LanguageConstants {
    const val chinese = 0
    const val english = 1
}
