/*
 * Shows one of the bundled agreement pages in a WebView under a toolbar with an up arrow. Callers
 * open it through start, which stores an Int under the "type" extra. onCreate reads that extra,
 * sets the toolbar title and loads an HTML file from the app assets. The file is chosen by both
 * the type and the channel that AppUtils reports.
 */
package com.fentera.travelclient

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.fentera.baselibrary.bus.AppUtils
import kotlinx.android.synthetic.main.activity_privacy_policy.*

class LocalAgreementActivity : AppCompatActivity() {

    companion object {
        /**
         * type picks the page: 0 privacy, 1 usage, 2 register, 3 pay, matching the asset names
         * loaded in onCreate.
         */
        fun start(activity: FragmentActivity, type: Int) {
            activity.startActivity(Intent(activity, LocalAgreementActivity::class.java).apply {
                putExtra("type", type)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // With a WebViewClient set, links open inside this WebView instead of being handed to an
        // outside browser.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true

        // The type falls back to 0 when the extra is missing, so a bare Intent shows the privacy
        // page. A value outside 0..3 matches no branch, the WebView loads nothing and the title
        // keeps its layout text.
        val type = intent.getIntExtra("type", 0)
        when (type) {
            0 -> {
                tvToolbarTitle.text = ""
                // Only this type has a separate asset file per channel. In every type, a channel
                // name other than the two listed matches no branch, so no page is loaded.
                when (AppUtils.instance.getChannel(this)) {
                    "fentera" -> {
                        webView.loadUrl("file:///android_asset/agreement/privacy_fentera.html")
                    }
                    "lemon" -> {
                        webView.loadUrl("file:///android_asset/agreement/privacy_lemon.html")
                    }
                }

            }
            1 -> {
                tvToolbarTitle.text = "软件使用协议"
                when (AppUtils.instance.getChannel(this)) {
                    "fentera" -> {
                        webView.loadUrl("file:///android_asset/agreement/app_usage_fentera.html")
                    }
                    "lemon" -> {
                        webView.loadUrl("file:///android_asset/agreement/app_usage_fentera.html")
                    }
                }
            }
            2 -> {
                tvToolbarTitle.text = ""
                when (AppUtils.instance.getChannel(this)) {
                    "fentera" -> {
                        webView.loadUrl("file:///android_asset/agreement/register_fentera.html")
                    }
                    "lemon" -> {
                        webView.loadUrl("file:///android_asset/agreement/register_fentera.html")
                    }
                }
            }
            3 -> {
                tvToolbarTitle.text = ""
                when (AppUtils.instance.getChannel(this)) {
                    "fentera" -> {
                        webView.loadUrl("file:///android_asset/agreement/pay_fentera.html")
                    }
                    "lemon" -> {
                        webView.loadUrl("file:///android_asset/agreement/pay_fentera.html")
                    }
                }
            }
        }
    }

    // The toolbar's up arrow arrives as android.R.id.home and acts as back. Other items get the
    // default handling.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
