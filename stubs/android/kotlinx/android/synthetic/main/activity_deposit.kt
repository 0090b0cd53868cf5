// Stand-in for the kotlinx.android.synthetic properties of layout activity_deposit (the compiler plugin is not usable here).
@file:Suppress("PackageDirectoryMismatch")
package kotlinx.android.synthetic.main.activity_deposit

import android.app.Activity
import com.fentera.travelclient.R

/**
 * Each read looks the view up again, whereas the synthetic plugin caches it.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.tvToolbarTitle: android.widget.TextView get() = findViewById(R.id.tvToolbarTitle)
val Activity.llDeposit: android.widget.LinearLayout get() = findViewById(R.id.llDeposit)
val Activity.tvDepositStatus: android.widget.TextView get() = findViewById(R.id.tvDepositStatus)
val Activity.tvDeposit: android.widget.TextView get() = findViewById(R.id.tvDeposit)
val Activity.llReturningDeposit: android.widget.LinearLayout get() = findViewById(R.id.llReturningDeposit)
val Activity.btHandleDeposit: android.widget.Button get() = findViewById(R.id.btHandleDeposit)
