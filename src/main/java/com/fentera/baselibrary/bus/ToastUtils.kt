/*
 * The resource overloads resolve the string first and then call the message overloads, so every
 * path ends in toast.
 */
package com.fentera.baselibrary.bus

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Every toast of the app. Messages and string resources show short, except showLong; a null
 * context shows nothing.
 */
object ToastUtils {

    fun show(context: Context?, msg: String?) = toast(context, msg, Toast.LENGTH_SHORT)

    /**
     * With a null context the resource is never resolved and nothing shows.
     */
    fun show(context: Context?, @StringRes resId: Int) = show(context, context?.getString(resId))

    fun showLong(context: Context?, msg: String?) = toast(context, msg, Toast.LENGTH_LONG)

    fun showLong(context: Context?, @StringRes resId: Int) = showLong(context, context?.getString(resId))

    private fun toast(context: Context?, msg: String?, duration: Int) {
        if (context != null) {
            // Each call makes a new Toast, and earlier toasts are not cancelled.
            Toast.makeText(context, msg, duration).show()
        }
    }
}
