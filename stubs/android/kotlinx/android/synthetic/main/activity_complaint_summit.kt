// Stand-in for the kotlinx.android.synthetic properties of layout activity_complaint_summit (the compiler plugin is not usable here).
@file:Suppress("PackageDirectoryMismatch")
package kotlinx.android.synthetic.main.activity_complaint_summit

import android.app.Activity
import com.fentera.travelclient.R

/**
 * Each read calls findViewById again, whereas the synthetic plugin caches each view per activity
 * after the first lookup.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.tvToolbarTitle: android.widget.TextView get() = findViewById(R.id.tvToolbarTitle)
val Activity.tvSwitchOrder: android.widget.TextView get() = findViewById(R.id.tvSwitchOrder)
val Activity.llOrder: android.widget.LinearLayout get() = findViewById(R.id.llOrder)
val Activity.tvBikeType: android.widget.TextView get() = findViewById(R.id.tvBikeType)
val Activity.tvBikeCode: android.widget.TextView get() = findViewById(R.id.tvBikeCode)
val Activity.tvRideTime: android.widget.TextView get() = findViewById(R.id.tvRideTime)
val Activity.tvStartTimeAndStatus: android.widget.TextView get() = findViewById(R.id.tvStartTimeAndStatus)
val Activity.etContent: android.widget.EditText get() = findViewById(R.id.etContent)
val Activity.rvUploadPic: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rvUploadPic)
val Activity.ivAddPic: android.widget.ImageView get() = findViewById(R.id.ivAddPic)
val Activity.tvComplaintRecord: android.widget.TextView get() = findViewById(R.id.tvComplaintRecord)
val Activity.btSummit: android.widget.Button get() = findViewById(R.id.btSummit)
