// Stand-in for the kotlinx.android.synthetic properties of layout activity_use_explain (the compiler plugin is not usable here).
@file:Suppress("PackageDirectoryMismatch")
package kotlinx.android.synthetic.main.activity_use_explain

import android.app.Activity
import com.fentera.travelclient.R

/**
 * Each read looks the view up again, whereas the synthetic plugin caches it.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.tvToolbarTitle: android.widget.TextView get() = findViewById(R.id.tvToolbarTitle)
val Activity.ll1: android.widget.LinearLayout get() = findViewById(R.id.ll1)
val Activity.ll2: android.widget.LinearLayout get() = findViewById(R.id.ll2)
val Activity.ll3: android.widget.LinearLayout get() = findViewById(R.id.ll3)
val Activity.ll4: android.widget.LinearLayout get() = findViewById(R.id.ll4)
val Activity.ll5: android.widget.LinearLayout get() = findViewById(R.id.ll5)
