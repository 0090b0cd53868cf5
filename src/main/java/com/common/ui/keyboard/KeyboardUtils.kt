/*
 * Shows the soft keyboard for a given view and hides it for an activity's window, both through the
 * system input method service.
 */
package com.common.ui.keyboard

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    /**
     * 显示键盘
     *
     * @param view view
     */
    fun showKeyboard(view: View) {
        // The view has to be focusable, also in touch mode, or requestFocus fails and
        // showSoftInput has no focused target.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, 0)
    }

    /**
     * 隐藏键盘
     *
     * @param activity activity
     */
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: View(activity)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
