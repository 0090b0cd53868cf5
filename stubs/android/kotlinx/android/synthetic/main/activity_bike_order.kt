// Stand-in for the kotlinx.android.synthetic properties of layout activity_bike_order (the compiler plugin is not usable here).
@file:Suppress("PackageDirectoryMismatch")
package kotlinx.android.synthetic.main.activity_bike_order

import android.app.Activity
import com.fentera.travelclient.R

/**
 * Each read calls findViewById again, whereas the synthetic plugin caches each view per activity
 * after the first lookup.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.tvToolbarTitle: android.widget.TextView get() = findViewById(R.id.tvToolbarTitle)
val Activity.rlRoot: android.widget.RelativeLayout get() = findViewById(R.id.rlRoot)
val Activity.tvBikeCode: android.widget.TextView get() = findViewById(R.id.tvBikeCode)
val Activity.tvRideDistance: android.widget.TextView get() = findViewById(R.id.tvRideDistance)
val Activity.tvRideTime: android.widget.TextView get() = findViewById(R.id.tvRideTime)
val Activity.rvCostDetails: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rvCostDetails)
val Activity.tvSale: android.widget.TextView get() = findViewById(R.id.tvSale)
val Activity.tvSaleWay: android.widget.TextView get() = findViewById(R.id.tvSaleWay)
val Activity.tvFinalCost: android.widget.TextView get() = findViewById(R.id.tvFinalCost)
val Activity.tvRechargeCost: android.widget.TextView get() = findViewById(R.id.tvRechargeCost)
val Activity.btSettlement: android.widget.Button get() = findViewById(R.id.btSettlement)
