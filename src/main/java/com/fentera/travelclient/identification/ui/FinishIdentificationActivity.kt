/*
 * Shows the closing screen of identity verification; its only action is the btFinish button, which
 * closes this activity.
 */
package com.fentera.travelclient.identification.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity

/**
 * 身份认证完成页面
 */
class FinishIdentificationActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_finish_identification
    }

    override fun initView() {

    }

    override fun initData(bundle: Bundle?) {
        // If btFinish is missing from activity_finish_identification, findViewById returns null
        // and this call throws.
        findViewById<Button>(R.id.btFinish).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            }
        )
    }

}
