/*
 * Opens the use-bike tips from the home screen for a logged-in rider and checks the two pages, the
 * price page's address, and that closing finishes the screen.
 */
package com.fentera.travelclient.home

import android.webkit.WebView
import androidx.viewpager.widget.ViewPager
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.home.ui.UseBikeTipsActivity
import com.fentera.travelclient.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TipsTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun tipsShowTheFenceRulesAndThePricesOfTheCampus() {
        backend.login()
        val home = launch<HomeActivity>()
        home.awaitBikes(3)
        home.view(R.id.tvUseBikeTips).performClick()
        val tips = launch<UseBikeTipsActivity>(home.nextScreen())
        val pager = tips.view(R.id.viewPager) as ViewPager
        assertEquals(2, pager.adapter!!.count)
        // The price page is the second of the two.
        pager.currentItem = 1
        val prices = shadowOf(tips.view(R.id.wbBikeCost) as WebView).lastLoadedUrl
        // The document address carries the campus id, campus-east here.
        assertEquals(ServerConfig.baseUrl + "/wx/v1/document?doc=detail&campus=campus-east", prices)
        tips.view(R.id.ibClose).performClick()
        assertTrue(tips.isFinishing)
    }
}
