/*
 * Converts dp to pixels, rounding half up: 10dp at density 2.75 gives 28.
 */
package com.fentera.baselibrary.bus

import android.content.Context

object DimensionUtils {

    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }
}
