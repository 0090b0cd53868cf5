/*
 * Robolectric tests of the VIP purchase screen against the test backend. A purchase goes from home
 * to VIPDetailsActivity to PayActivity, fails while the order is unpaid, and succeeds once the
 * server marks the Alipay order paid. The expiry date then appears after the VIP screen is paused
 * and resumed. Other tests check the hot and recommended badges on each package, the alert shown
 * to a rider with no campus, and that a failing refresh still shows an alert and closes the
 * loading dialog. VipFlags.needRefresh is shared state, and the last test sets it by hand to force
 * the reload that a resume performs.
 */
package com.fentera.travelclient.mine

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.enums.PayItemType
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.mine.ui.VIPDetailsActivity
import com.fentera.travelclient.mine.ui.VipFlags
import com.fentera.travelclient.pay.IntentKeys
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.service.text
import com.fentera.travelclient.service.alert
import com.fentera.travelclient.wallet.find
import com.fentera.travelclient.wallet.text
import com.fentera.travelclient.widget.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class VipTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun buyingVipStaysUnpaidUntilThePaymentIsMadeThenTheExpiryShows() {
        backend.login()
        val home = launch<HomeActivity>()
        home.find<View>(R.id.checkVip).performClick()
        val open = home.next()
        // The home VIP entry must open the details screen with vipType 1. The default of 0 makes
        // the assertion fail if the extra is missing.
        assertEquals(1, open.getIntExtra("vipType", 0))
        // The screen is built through a controller rather than launch, so the test can pause and
        // resume this same screen later.
        val screen = Robolectric.buildActivity(VIPDetailsActivity::class.java, open).setup()
        val vip = screen.get()
        val packages = vip.find<RecyclerView>(R.id.rvVip)
        awaitMain { packages.adapter!!.itemCount == 2 }
        assertEquals("未开通会员", vip.text(R.id.tvVipStatus))
        // Selects the second package, the yearly one, before opening the purchase. The payment
        // intent below must carry its price of 60.0 and its item ids.
        packages.findViewHolderForAdapterPosition(1)!!.itemView.find<View>(R.id.llVip).performClick()
        vip.find<Button>(R.id.btOpenVip).performClick()
        val payIntent = vip.next()
        assertEquals(PayItemType.VIP, payIntent.getSerializableExtra(IntentKeys.payType))
        assertEquals(60.0, payIntent.getDoubleExtra(IntentKeys.amount, 0.0), 0.0)
        // extraInfo joins the item ids with a comma. vip-365 matches the 365-day expiry checked at
        // the end of the test.
        assertEquals("vip-ride,vip-365", payIntent.getStringExtra(IntentKeys.extraInfo))

        val pay = launch<PayActivity>(payIntent)
        val go = pay.find<Button>(R.id.btGoToPay)
        go.performClick()
        assertEquals("支付失败", shownAlert().text(R.id.tvNormalMessage)) // the stand-in never paid it
        alert()!!.dismiss()
        // The last Alipay order string is kept so the wait below can spot the new order that the
        // second click creates.
        val unpaid = PayTask.getLastOrderInfo()
        go.performClick()
        awaitMain { PayTask.getLastOrderInfo() != unpaid }
        // Pulls the out_trade_no value out of the Alipay order string, so a string containing
        // out_trade_no=X&… yields X. The server then marks that order paid.
        val order = PayTask.getLastOrderInfo()!!.substringAfter("out_trade_no=").substringBefore('&')
        backend.server.markPaid(order)
        // Up to 20 s is allowed, because the pay screen keeps polling the order status before it
        // finishes.
        awaitMain(20_000) { pay.isFinishing }

        // Pausing and resuming the VIP screen triggers the reload that shows the new membership.
        screen.pause().resume()
        val end = vip.find<TextView>(R.id.tvVipEndTime)
        awaitMain { end.visibility == View.VISIBLE }
        // The expected date is the current time plus 365 days of milliseconds, formatted as
        // yyyy-MM-dd in the default time zone.
        val year = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + 365 * 86400_000L))
        // The label holds the prefix, a newline, the date and then a trailing part after the last
        // space. substringBeforeLast drops that trailing part.
        assertEquals("到期日：\n$year", end.text.toString().substringBeforeLast(' '))
        assertEquals("已开通会员", vip.text(R.id.tvVipStatus))
    }

    @Test
    fun hotAndRecommendedPackagesShowTheirOwnBadges() {
        backend.login()
        val packages = launch<VIPDetailsActivity>().find<RecyclerView>(R.id.rvVip)
        awaitMain { packages.adapter!!.itemCount == 2 }
        val hot = packages.findViewHolderForAdapterPosition(0)!!.itemView // seed: 月度VIP is 热卖, 年度VIP 推荐
        val recommended = packages.findViewHolderForAdapterPosition(1)!!.itemView
        // Each badge must show only on its own package, so both the visible and the gone states
        // are checked on both rows.
        assertEquals(View.VISIBLE, hot.find<View>(R.id.ivVipSelectedHot).visibility)
        assertEquals(View.GONE, hot.find<View>(R.id.ivVipSelectedRecommend).visibility)
        assertEquals(View.VISIBLE, recommended.find<View>(R.id.ivVipSelectedRecommend).visibility)
        assertEquals(View.GONE, recommended.find<View>(R.id.ivVipSelectedHot).visibility)
    }

    @Test
    fun riderWithoutCampusIsToldNoPackagesAreSoldThereAndTheLoadingCloses() {
        // This rider has no campus bound, so loading the packages is expected to end in the
        // area-unavailable alert.
        backend.login("13900000021")
        launch<VIPDetailsActivity>()
        assertEquals("所在区域暂时无法使用", shownAlert().text(R.id.tvNormalMessage))
        // No LoadingDialog may still be showing once the alert is up.
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().any { it.isShowing })
    }

    @Test
    fun riderRefreshFailingAfterAPaymentIsToldAndTheLoadingCloses() {
        backend.login()
        val screen = Robolectric.buildActivity(VIPDetailsActivity::class.java).setup()
        awaitMain { screen.get().find<RecyclerView>(R.id.rvVip).adapter!!.itemCount == 2 }
        VipFlags.needRefresh = true // as a paid VIP order leaves it
        // Stopping the server makes the reload on resume fail.
        backend.server.stop()
        screen.pause().resume()
        // The failed reload must raise an alert, and only after that is the loading dialog
        // checked.
        shownAlert()
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().any { it.isShowing })
    }
}
