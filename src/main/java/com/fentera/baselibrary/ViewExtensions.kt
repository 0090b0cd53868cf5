/*
 * Visibility helpers for views, plus a dp-to-pixel conversion.
 */
package com.fentera.baselibrary

import android.content.res.Resources
import android.util.TypedValue
import android.view.View

fun View.setInvisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

fun View.setShow(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/**
 * Both setShow forms would compile to the same static signature, so this one takes another JVM
 * name.
 */
@JvmName("setShowOf")
fun setShow(view: View, show: Boolean) = view.setShow(show)

fun View.isShow() = visibility == View.VISIBLE

fun dpToPx(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
}
