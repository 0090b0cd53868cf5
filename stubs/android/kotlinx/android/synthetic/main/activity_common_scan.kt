// Stand-in for the kotlinx.android.synthetic properties of layout activity_common_scan (the compiler plugin is not usable here).
@file:Suppress("PackageDirectoryMismatch")
package kotlinx.android.synthetic.main.activity_common_scan

import android.app.Activity
import com.fentera.travelclient.R

/**
 * Each read looks the view up again, whereas the plugin caches it.
 */
val Activity.toolbarView: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbarView)
val Activity.scanView: me.devilsen.czxing.view.ScanView get() = findViewById(R.id.scanView)
