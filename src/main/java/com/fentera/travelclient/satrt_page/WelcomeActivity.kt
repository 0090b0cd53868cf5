/*
 * Entry screen that chooses a route from UserSession.isFirst. On first use it shows the privacy
 * dialog and, once the user agrees, opens FirstApplyActivity. Otherwise it opens HomeActivity
 * directly, and in both cases this activity finishes after starting the next one.
 */
package com.fentera.travelclient.satrt_page

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.widget.PrivacyAgreementDialog
import org.jetbrains.anko.startActivity

class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 透明虚拟导航栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // With a null background drawable, the window paints nothing behind its content.
        window.setBackgroundDrawable(null)

        if (UserSession.isFirst) {
            PrivacyAgreementDialog(this).apply {
                setOnAgree {
                    startActivity<FirstApplyActivity>()
                    // The qualified receiver finishes the activity rather than acting on the
                    // dialog, which is the receiver inside apply.
                    this@WelcomeActivity.finish()
                }
                show()
            }
        } else {
            goToHome()
        }
    }

    private fun goToHome() {
        startActivity<HomeActivity>()
        finish()
    }

}
