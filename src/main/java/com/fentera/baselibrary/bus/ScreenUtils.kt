/*
 * Reads the screen width from the context's display metrics.
 */
package com.fentera.baselibrary.bus

import android.content.Context

object ScreenUtils {

    /** The screen width in px, or in dp when inDp is true. */
    fun getScreenWidth(context: Context, inDp: Boolean = false): Int {
        val metrics = context.resources.displayMetrics
        // For example, 1080 px at density 2.75 gives 392 dp, with the fraction dropped by toInt.
        return if (inDp) (metrics.widthPixels / metrics.density).toInt() else metrics.widthPixels
    }
}
