// Stand-in for the kotlinx.android.synthetic properties of layout activity_failure_reporting (the compiler plugin is not usable here).
@file:Suppress("PackageDirectoryMismatch")
package kotlinx.android.synthetic.main.activity_failure_reporting

import android.app.Activity
import com.fentera.travelclient.R

/**
 * Each read looks the view up again, whereas the synthetic plugin caches it per activity.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.tvToolbarTitle: android.widget.TextView get() = findViewById(R.id.tvToolbarTitle)
val Activity.etBikeCode: android.widget.EditText get() = findViewById(R.id.etBikeCode)
val Activity.llScanBikeCode: android.widget.LinearLayout get() = findViewById(R.id.llScanBikeCode)
val Activity.rvFaultType: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rvFaultType)
val Activity.etContent: android.widget.EditText get() = findViewById(R.id.etContent)
val Activity.rvUploadPic: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rvUploadPic)
val Activity.ivAddFailurePic: android.widget.ImageView get() = findViewById(R.id.ivAddFailurePic)
val Activity.btSubmitFailure: android.widget.Button get() = findViewById(R.id.btSubmitFailure)
