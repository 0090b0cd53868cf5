/*
 * Base class for the app's custom dialogs. Once created, it cannot be cancelled by the back key or
 * an outside touch. Its window fills the screen width with 30dp side padding on the decor view and
 * wraps its content height. ChargeMoneyDialog calls super.onCreate before setting its own layout.
 */
package com.fentera.travelclient.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import com.fentera.baselibrary.bus.DimensionUtils
import com.fentera.travelclient.R

open class BaseDialog(context: Context) : Dialog(context, R.style.DialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        window?.decorView?.setPadding(
            DimensionUtils.dp2px(context, 30f),
            0,
            DimensionUtils.dp2px(context, 30f),
            0
        )
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Writing the changed attributes back through the window is what applies the new width and
        // height.
        window?.attributes = attributes
    }
}
