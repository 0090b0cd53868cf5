// Stand-in for the kotlinx.android.synthetic properties of layout activity_privacy_policy (the compiler plugin is not usable here).
@file:Suppress("PackageDirectoryMismatch")
package kotlinx.android.synthetic.main.activity_privacy_policy

import android.app.Activity
import com.fentera.travelclient.R

/**
 * Each read looks the view up again, whereas the plugin caches it.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.tvToolbarTitle: android.widget.TextView get() = findViewById(R.id.tvToolbarTitle)
val Activity.webView: com.fentera.travelclient.widget.CustomWebView get() = findViewById(R.id.webView)
