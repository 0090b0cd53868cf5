/*
 * General-purpose scanner that reuses BaseScanActivity but hides the lock-help icon and the manual
 * code entry. It returns the first scanned text to the caller as the "RESULT" extra with RESULT_OK
 * and then closes. Callers open it through start and pass their own request code.
 */
package com.fentera.travelclient.scan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R

/**
 * ## 通用扫码界面
 */
class CommScanActivity : BaseScanActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These views belong to the layout set in the base onCreate, so hiding them must come
        // after super.onCreate.
        findViewById<ImageView>(R.id.ivHowOpenLock).setShow(false)
        findViewById<TextView>(R.id.ivInputBikeCode).setShow(false)
    }

    override fun onScanResult(result: String) {
        // The first callback ends the screen, and the text may be empty when the scan returned no
        // codes.
        Intent().apply {
            putExtra("RESULT", result)
            setResult(Activity.RESULT_OK, this)
        }
        finish()
    }

    companion object {
        /**
         * The result goes back to the given activity under the requestCode it passes in.
         */
        fun start(activity: FragmentActivity, requestCode: Int) {
            Intent().run {
                setClass(activity, CommScanActivity::class.java)
                activity.startActivityForResult(this, requestCode)
            }
        }
    }
}
