/*
 * Shows a tip dialog with a remote image that cannot be cancelled and closes only through its
 * acknowledge button.
 */
package com.fentera.travelclient.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.fentera.baselibrary.bus.DimensionUtils
import com.fentera.baselibrary.bus.ImageUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.R.id.*

class FenceTipsDialog (context: Context): Dialog(context, R.style.DialogTheme) {
    private var tipsImage: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With cancel disabled, neither the back key nor a touch outside dismisses the dialog.
        setCancelable(false)
        // The window spans the full width, and padding of 25dp at the sides and 80dp at top and
        // bottom keeps the content inset from the screen edges.
        window?.decorView
            ?.setPadding(
                DimensionUtils.dp2px(context, 25f),
                DimensionUtils.dp2px(context, 80f),
                DimensionUtils.dp2px(context, 25f),
                DimensionUtils.dp2px(context, 80f)
            )
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        setContentView(R.layout.dialog_fence_tips)
        tipsImage = findViewById(R.id.ivFenceTips)
        findViewById<Button>(btIKnow).setOnClickListener {
            cancel()
        }
    }

    override fun show() {
        // The image is loaded after super.show() because onCreate, which assigns tipsImage, runs
        // during the first show; the image is loaded again on every show.
        super.show()
        val tipImageUrl = "https://assets.example/xcx-img/return_img.png"
        ImageUtils.loadImage(context, tipImageUrl, tipsImage)
    }
}
