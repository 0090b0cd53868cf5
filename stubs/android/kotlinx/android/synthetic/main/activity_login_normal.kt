// Stand-in for the kotlinx.android.synthetic properties of layout activity_login_normal (the compiler plugin is not usable here).
@file:Suppress("PackageDirectoryMismatch")
package kotlinx.android.synthetic.main.activity_login_normal

import android.app.Activity
import com.fentera.travelclient.R

/**
 * Each read looks the view up again, whereas the synthetic plugin caches it.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.tvToolbarTitle: android.widget.TextView get() = findViewById(R.id.tvToolbarTitle)
val Activity.tvTitle: android.widget.TextView get() = findViewById(R.id.tvTitle)
val Activity.etPhone: android.widget.EditText get() = findViewById(R.id.etPhone)
val Activity.etConfirmCode: android.widget.EditText get() = findViewById(R.id.etConfirmCode)
val Activity.btRequestConfirmCode: android.widget.Button get() = findViewById(R.id.btRequestConfirmCode)
val Activity.btLogin: android.widget.Button get() = findViewById(R.id.btLogin)
