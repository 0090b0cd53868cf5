/*
 * Shows the first-launch agreement screen, where two text links open the local agreement page and
 * a web page, and the confirm button continues only when the agreement checkbox is ticked. On
 * confirmation it checks the fine location, coarse location and storage permissions. If any is
 * missing it requests all three with code 1 and waits for onRequestPermissionsResult, which then
 * calls goToHome. At the same moment UserSession.isFirst is cleared, which makes WelcomeActivity
 * go straight to HomeActivity on later launches.
 */
package com.fentera.travelclient.satrt_page

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.app.ActivityCompat
import com.fentera.travelclient.LocalAgreementActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import com.fentera.travelclient.widget.CommonAlertDialog
import org.jetbrains.anko.startActivity

/**
 * 首次申请.
 */
class FirstApplyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_apply)
        findViewById<TextView>(R.id.tvUrlText1).setOnClickListener { LocalAgreementActivity.start(this, 1) }
        findViewById<TextView>(R.id.tvUrlText2).setOnClickListener { startActivity<WebViewActivity>(WebUrls.URL_KEY to WebUrls.userUrl) }
        findViewById<Button>(R.id.tvSure).setOnClickListener {
            // An unticked box only shows a single-button dialog, and the user stays here until
            // they tick it and press again.
            if (!findViewById<AppCompatCheckBox>(R.id.cbAgree).isChecked) {
                CommonAlertDialog(this).apply {
                    setMessageText("")
                    setSingleButton("") { it.cancel() }
                }.show()
            } else {
                checkPermissions()
                // This runs right after checkPermissions returns, which can be before the
                // permission prompt is answered because requestPermissions does not wait for the
                // user.
                UserSession.isFirst = false
            }
        }
    }

    /**
     * On API 23 and above, all three permissions must already be granted to skip the prompt. Below
     * API 23 the check is skipped and it goes home at once.
     */
    private fun checkPermissions() {
        // 检查版本是否大于M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查是否拥有指定的所有权限
            val locationPermission = checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val coarsePermission = checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            val storagePermission = checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (locationPermission == PackageManager.PERMISSION_GRANTED &&
                coarsePermission == PackageManager.PERMISSION_GRANTED &&
                storagePermission == PackageManager.PERMISSION_GRANTED
            ) {
                // 拥有权限，执行操作
                goToHome()
            } else {
                // 没有权限，申请权限
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            }
        } else {
            // 版本小于6.0，执行操作
            goToHome()
        }
    }

    /**
     * Finishing removes this screen from the back stack, so Back from HomeActivity does not return
     * to the agreement.
     */
    private fun goToHome() {
        startActivity<HomeActivity>()
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Code 1 matches the request sent in checkPermissions. The grant results are not read, so
        // home opens whether each permission was granted or denied.
        when(requestCode) {
            1 -> {
                goToHome()
            }
        }
    }
}
