/*
 * Shows a bundled HTML page in a WebView, chosen by the integer "type" extra and by the channel
 * that AppUtils reports. start puts the type into an explicit Intent, and onCreate reads it back
 * with a default of 0. onCreate then sets the toolbar up as an action bar showing only an up arrow
 * and loads a file from the app's asset www folder. The up arrow is routed to onBackPressed, so it
 * acts like the system back key.
 */
package com.fentera.travelclient

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.fentera.baselibrary.bus.AppUtils

import kotlinx.android.synthetic.main.activity_privacy_policy.*

class PrivacyPolicyActivity : AppCompatActivity() {

    // Callers should launch through start so the "type" extra key matches the one onCreate reads.
    companion object {
        /**
         * @param type 0 for the privacy policy, 1 for the registration agreement
         */
        fun start(context: Context, type: Int) {
            val intent = Intent().apply {
                setClass(context, PrivacyPolicyActivity::class.java)
                putExtra("type", type)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        // The action bar's own title is turned off below, so this text view is the only title area
        // on the toolbar.
        tvToolbarTitle.text = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing URLs
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        // A missing extra counts as 0; a type other than 0 or 1, or a channel other than the two
        // listed, loads no page.
        when (intent.getIntExtra("type", 0)) {
            0 -> {
                when (AppUtils.getChannel(this)) {
                    "lemon" -> webView.loadUrl("file:///android_asset/www/local_lemon.html")
                    "fentera" -> webView.loadUrl("file:///android_asset/www/local_fentera.html")
                }
            }
            // For type 1 the first channel gets the same page as type 0; only the second channel
            // has a separate agreement page.
            1 -> {
                when (AppUtils.getChannel(this)) {
                    "lemon" -> webView.loadUrl("file:///android_asset/www/local_lemon.html")
                    "fentera" -> webView.loadUrl("file:///android_asset/www/fentera_registration_agreement.html")
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home is the up arrow enabled in onCreate; returning true marks the tap as handled.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
