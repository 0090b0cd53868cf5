package com.fentera.baselibrary.bus

/**
 * These are the codes passed to LocaleUtils. Any other value maps to simplified Chinese.
 */
val chinese = 0
val english = 1
