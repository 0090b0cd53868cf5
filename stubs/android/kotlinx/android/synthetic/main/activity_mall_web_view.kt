// Stand-in for the kotlinx.android.synthetic properties of layout activity_mall_web_view (the compiler plugin is not usable here).
@file:Suppress("PackageDirectoryMismatch")
package kotlinx.android.synthetic.main.activity_mall_web_view

import android.app.Activity
import com.fentera.travelclient.R

/**
 * Each read looks the view up again, whereas the plugin caches it.
 */
val Activity.webView: com.fentera.travelclient.widget.CustomWebView get() = findViewById(R.id.webView)
val Activity.pbLoadWeb: android.widget.ProgressBar get() = findViewById(R.id.pbLoadWeb)
val Activity.tvLoadError: android.widget.TextView get() = findViewById(R.id.tvLoadError)
