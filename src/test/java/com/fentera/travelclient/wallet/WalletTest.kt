/*
 * Robolectric tests of the wallet screens against the stub backend: balances and entrances,
 * recharge tiers and custom amounts, deposits and refund records, coupons, the purchase of a ride
 * card and paged bill records. Tests first seed server state through blocking API calls, then
 * launch screens and poll with awaitMain until asynchronous loads settle. Shared helpers read
 * views by id, take the next screen an activity opened, bind the rider to a campus on both the
 * server and the session, and mark a screen's pay order paid on the server.
 */
package com.fentera.travelclient.wallet

import android.app.Activity
import com.fentera.travelclient.target
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.LocalAgreementActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.common.data.CampusUserDO
import com.fentera.travelclient.common.enums.PayItemType
import com.fentera.travelclient.common.enums.PayMethod
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.launch
import com.fentera.travelclient.pay.IntentKeys
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.pay.PayViewModel
import com.fentera.travelclient.started
import com.fentera.travelclient.wallet.ui.CouponActivity
import com.fentera.travelclient.wallet.ui.DepositApplyRecordActivity
import com.fentera.travelclient.wallet.ui.DepositListActivity
import com.fentera.travelclient.wallet.ui.RechargeActivity
import com.fentera.travelclient.wallet.ui.RideCardListActivity
import com.fentera.travelclient.wallet.ui.WalletActivity
import com.fentera.travelclient.wallet.ui.record.DepositRecordActivity
import com.fentera.travelclient.wallet.ui.record.OrderRecordActivity
import com.fentera.travelclient.wallet.ui.record.adapter.OrderRecordAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * These find helpers end in !!, so a wrong id fails at the lookup instead of at a later use.
 */
fun <V : View> View.find(id: Int): V = findViewById<V>(id)!!
fun <V : View> Activity.find(id: Int): V = findViewById<V>(id)!!
fun <V : View> Dialog.find(id: Int): V = findViewById<V>(id)!!
fun View.text(id: Int) = find<TextView>(id).text.toString()
fun Activity.text(id: Int) = find<TextView>(id).text.toString()
fun Activity.rows(id: Int) = find<RecyclerView>(id)

/** The next screen this activity opened, passing over the permission requests every screen makes. */
fun Activity.opened(match: (Intent) -> Boolean = { it.component != null }) = generateSequence { started() }.firstOrNull(match)

/** Binds the rider to this campus and leaves the session on it, as the home screen does. */
fun BackendRule.bindCampus(campus: String) {
    // The server binding comes first, and the session campus is then set to match it; the screens
    // treat that campus as current.
    ApiClient.getService().bindCampus(campus).blockingFirst()
    UserSession.campusId = campus
}

/** Pays the pay order this pay screen opened, on the server's side, as the provider's notice would. */
fun BackendRule.payOpenedOrder(pay: PayActivity) {
    // payIdLive gets the id of the pay order the screen created. The test waits until the id
    // exists and then marks that order paid.
    val opened = ViewModelProvider(pay).get(PayViewModel::class.java).payIdLive
    awaitMain { opened.value != null }
    server.markPaid(opened.value!!)
}

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun walletShowsCampusBalancesAndTheRideCardAndOpensEachEntrance() {
        backend.login()
        backend.bindCampus("campus-valley")
        // Binding valley and then east leaves east current, so east is listed first with the
        // current tag.
        backend.bindCampus("campus-east")
        val wallet = launch<WalletActivity>()
        awaitMain { wallet.text(R.id.tvRideCardExplain).isNotEmpty() }
        val balances = wallet.rows(R.id.rvBalance)
        assertEquals(2, balances.childCount)
        val current = balances.getChildAt(0)
        assertEquals("东湖校区 (当前区域)", current.text(R.id.tvCampus))
        // The total of 23 is the paid balance of 20 plus the gift balance of 3.
        assertEquals("23", current.text(R.id.tvTotalBalance))
        assertEquals("20", current.text(R.id.tvRepaidBalance))
        assertEquals("3", current.text(R.id.tvGiftBalance))
        assertEquals("押金 ￥99", current.text(R.id.tvDeposit))
        // Only the current campus's row offers recharge.
        assertEquals(View.GONE, balances.getChildAt(1).find<View>(R.id.tvRecharge).visibility)
        assertEquals("买卡骑行更优惠", wallet.text(R.id.tvRideCardExplain))

        current.find<View>(R.id.tvRecharge).performClick()
        val recharge = wallet.opened()!!
        assertEquals(RechargeActivity::class.java.name, recharge.target())
        // The recharge screen receives the campus's CampusUserDO as a serializable extra.
        assertEquals("campus-east", (recharge.getSerializableExtra("CampusUserDO") as CampusUserDO).campus)
        for ((id, screen) in listOf(R.id.tvCheckCard to RideCardListActivity::class.java, R.id.llOrderRecord to OrderRecordActivity::class.java,
                R.id.llDepositEntrance to DepositListActivity::class.java, R.id.llCouponEntrance to CouponActivity::class.java)) {
            wallet.find<View>(id).performClick()
            assertEquals(screen.name, wallet.opened()!!.target())
        }
    }

    @Test
    fun rechargeRefusesACustomAmountUnderOneCentAndPaysTheTypedOne() {
        backend.login()
        // The intent gives 20 paid and 3 gift, so the screen shows a total of 23.
        val intent = Intent().putExtra("CampusUserDO", CampusUserDO("campus-east", "东湖校区", 20.toBigDecimal(), 3.toBigDecimal(), 99.toBigDecimal(), true))
        val recharge = Robolectric.buildActivity(RechargeActivity::class.java, intent).setup().get()
        val tiers = recharge.rows(R.id.rvRechargeCost)
        // There are four tiers; the last one, at index 3, opens the custom amount dialog.
        awaitMain { tiers.childCount == 4 }
        assertEquals("23", recharge.text(R.id.tvTotalBalance))
        // The first tier, 10, is chosen by default.
        assertEquals("支付￥10", recharge.text(R.id.btRecharge))
        tiers.getChildAt(1).performClick()
        // Tier 1 shows 33 with a gift of 3, so it charges 30 and gives 3.
        assertEquals("33", recharge.text(R.id.tvChargeCost))
        assertEquals("元，含赠送金额3元", recharge.text(R.id.tvGiftCost))

        tiers.getChildAt(3).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.find<EditText>(R.id.etChargeMoney).setText("0.009")
        // 0.009 is under one cent, so it is refused with a toast and the dialog stays open.
        dialog.find<View>(R.id.btSure).performClick()
        assertEquals("充值金额不能少于0.01", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // A lone dot is not a number, so the dialog stays open.
        dialog.find<EditText>(R.id.etChargeMoney).setText(".")
        dialog.find<View>(R.id.btSure).performClick()
        assertTrue(dialog.isShowing)
        dialog.find<EditText>(R.id.etChargeMoney).setText("12.5")
        dialog.find<View>(R.id.btSure).performClick()
        // 12.5 is accepted and closes the dialog. A custom amount carries no gift, so the gift
        // explanation hides.
        assertFalse(dialog.isShowing)
        assertEquals(View.GONE, recharge.find<View>(R.id.llGiftExplain).visibility)

        recharge.find<View>(R.id.btRecharge).performClick()
        val pay = recharge.opened()!!
        assertEquals(PayActivity::class.java.name, pay.target())
        assertEquals(PayItemType.RECHARGE, pay.getSerializableExtra(IntentKeys.payType))
        // PayActivity is opened for a recharge of exactly the typed 12.5.
        assertEquals(12.5, pay.getDoubleExtra(IntentKeys.amount, 0.0), 0.0)
        recharge.find<View>(R.id.tvPayAgreement).performClick()
        assertEquals(LocalAgreementActivity::class.java.name, recharge.opened()!!.target())
    }

    @Test
    fun rechargeWithNoTiersLoadsAndOffersNothingToPay() {
        backend.login()
        // With campus-valley bound, the stub server offers no tiers.
        backend.bindCampus("campus-valley")
        val recharge = launch<RechargeActivity>()
        // The loading dialog closes when the tier request ends, so the empty list is final.
        awaitMain { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(0, recharge.rows(R.id.rvRechargeCost).childCount)
        recharge.find<View>(R.id.btRecharge).performClick()
        // With nothing chosen, paying is refused with a toast.
        assertEquals("充值金额需要大于0", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun depositListAppliesCancelsCallsServiceForAFailedRefundAndPagesTheRefundRecords() {
        backend.login()
        backend.bindCampus("campus-east")
        // 19 apply-and-cancel rounds leave 19 records. Two more applies come from the clicks
        // below, making 21 records, one more than a 20-row page.
        repeat(19) { ApiClient.getService().applyDeposit("campus-east").blockingFirst(); ApiClient.getService().cancelDepositApply().blockingFirst() }
        var list = launch<DepositListActivity>()
        val button = { list.rows(R.id.rvCampus).getChildAt(0).find<TextView>(R.id.tvCheckDetails) }
        awaitMain { list.rows(R.id.rvCampus).childCount == 1 }
        assertEquals("东湖校区 （当前区域）", list.rows(R.id.rvCampus).getChildAt(0).text(R.id.tvCampus))
        // Each click flips the state: apply, cancel, apply. The label shown is always the next
        // action.
        for (next in listOf("取消申请", "申请退押金", "取消申请")) {
            button().performClick()
            awaitMain { button().text == next }
        }

        // The server turns the pending refund into NEED_PEOPLE, and a fresh screen is launched so
        // that the list reloads it.
        backend.server.processRefunds("NEED_PEOPLE")
        list = launch<DepositListActivity>()
        awaitMain { list.rows(R.id.rvCampus).childCount == 1 && button().text == "联系客服" }
        button().performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvNormalMessage)?.text == "呼叫客服：027-87000001" }
        ShadowDialog.getLatestDialog().find<View>(R.id.tvSingleButton).performClick()
        // Only the dial start is wanted; starts before it are passed over.
        assertEquals("tel:027-87000001", list.opened { it.action == Intent.ACTION_DIAL }!!.dataString)

        list.find<View>(R.id.tvApplyRecord).performClick()
        // The record screen is launched with the intent the list opened, so it gets whatever
        // extras the list passed.
        val records = launch<DepositApplyRecordActivity>(list.opened()).rows(R.id.rvApplyRecord)
        // The first page holds 20 records with the newest, failed one on top. Scrolling to the end
        // loads the 21st, which is the oldest, canceled record.
        awaitMain { records.adapter!!.itemCount == 20 }
        assertEquals("退款失败，点击联系客服", records.getChildAt(0).text(R.id.tvProcessState))
        records.scrollToPosition(19)
        awaitMain { records.adapter!!.itemCount == 21 }
        records.scrollToPosition(20)
        awaitMain { records.findViewHolderForAdapterPosition(20) != null }
        assertEquals("用户取消", records.findViewHolderForAdapterPosition(20)!!.itemView.text(R.id.tvProcessState))
    }

    @Test
    fun aRefundRecordPageThatFailedIsAskedForAgainOnTheNextScrollToTheEnd() {
        backend.login()
        // There are 21 canceled records, one more than the first page holds.
        repeat(21) { ApiClient.getService().applyDeposit("campus-east").blockingFirst(); ApiClient.getService().cancelDepositApply().blockingFirst() }
        val records = launch<DepositApplyRecordActivity>().rows(R.id.rvApplyRecord)
        awaitMain { records.adapter!!.itemCount == 20 }
        // With the server stopped, scrolling to the end asks for page two and fails, which shows
        // one toast.
        backend.server.stop()
        records.scrollToPosition(19)
        awaitMain { ShadowToast.shownToastCount() == 1 }
        // The restarted server's base URL is set again in ServerConfig so that requests reach it.
        ServerConfig.baseUrl = backend.server.start().baseUrl()
        // Scrolling away and back to the end asks for the failed page again, and this time it adds
        // the 21st row.
        for (at in listOf(0, 10, 19)) {
            records.scrollToPosition(at)
            awaitMain { records.findViewHolderForAdapterPosition(at) != null }
        }
        awaitMain { records.adapter!!.itemCount == 21 }
    }

    @Test
    fun depositCanBePaidForTheCurrentCampusOnly() {
        backend.login()
        backend.bindCampus("campus-valley")
        var list = launch<DepositListActivity>()
        awaitMain { list.rows(R.id.rvCampus).childCount == 2 }
        list.rows(R.id.rvCampus).getChildAt(0).find<View>(R.id.tvCheckDetails).performClick()
        val pay = list.opened()!!
        assertEquals(PayItemType.DEPOSIT, pay.getSerializableExtra(IntentKeys.payType))
        // With valley current, its row pays through PayActivity with a deposit of 49.0.
        assertEquals(49.0, pay.getDoubleExtra(IntentKeys.amount, 0.0), 0.0)

        backend.bindCampus("campus-east")
        list = launch<DepositListActivity>()
        awaitMain { list.rows(R.id.rvCampus).childCount == 2 }
        // After the switch to east, the valley row is row 1. It still offers paying, but the click
        // is refused with a dialog and no screen opens.
        val valley = list.rows(R.id.rvCampus).getChildAt(1)
        assertEquals("缴纳押金", valley.text(R.id.tvCheckDetails))
        valley.find<View>(R.id.tvCheckDetails).performClick()
        assertEquals("只能给当前区域缴纳押金", ShadowDialog.getLatestDialog().find<TextView>(R.id.tvNormalMessage).text)
        assertEquals(null, list.opened())
    }

    @Test
    fun couponsListTheRidersCouponsWithTheirRules() {
        backend.login()
        val coupons = launch<CouponActivity>()
        awaitMain { coupons.rows(R.id.rvCoupon).childCount == 2 }
        val rules = (0..1).map { coupons.rows(R.id.rvCoupon).getChildAt(it).text(R.id.tvCouponDetails) }
        assertEquals(listOf("满0元减1元", "满3元减2元"), rules)
        // The validity line shows two dates with a four-digit year and two-digit month and day,
        // joined by dots and a dash.
        assertTrue(coupons.rows(R.id.rvCoupon).getChildAt(0).text(R.id.tvCouponTime).matches(Regex("使用有效期：\\d{4}\\.\\d\\d\\.\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d")))
    }

    @Test
    fun aRideCardBoughtFromTheWalletShowsThereAfterPayment() {
        backend.login()
        // The wallet is kept as a controller so it can be paused, stopped and later restarted,
        // like a screen under another one.
        val walletRun = Robolectric.buildActivity(WalletActivity::class.java).setup()
        val wallet = walletRun.get()
        awaitMain { wallet.text(R.id.tvRideCardExplain).isNotEmpty() }
        wallet.find<View>(R.id.tvCheckCard).performClick()
        val cardsRun = Robolectric.buildActivity(RideCardListActivity::class.java, wallet.opened()).setup()
        // The wallet goes to the background while the card list covers it.
        walletRun.pause().stop()
        val cards = cardsRun.get()
        awaitMain { cards.rows(R.id.rvRideCard).childCount == 2 }
        // tvCost shares a parent with the buy button, so it is found through that parent.
        val cost = cards.find<View>(R.id.btBuy).parent as View
        assertEquals("15.0", cost.text(R.id.tvCost))
        assertEquals("30天内每天2次免费骑行（单车）", cards.text(R.id.tvContent))
        // Card 0 is chosen at first and costs 15.0; picking card 1 switches the price to 8.0 and
        // the description to card 1's.
        cards.rows(R.id.rvRideCard).getChildAt(1).performClick()
        assertEquals("90天·10次", cards.rows(R.id.rvRideCard).getChildAt(1).text(R.id.tvDaysAndTimes))
        assertEquals("8.0", cost.text(R.id.tvCost))
        assertEquals("90天内共10次免费骑行", cards.text(R.id.tvContent))

        cards.find<View>(R.id.btBuy).performClick()
        val payIntent = cards.opened()!!
        // The pay intent carries the chosen card's key as extraInfo.
        assertEquals("card-times", payIntent.getStringExtra(IntentKeys.extraInfo))
        cardsRun.pause()
        val pay = launch<PayActivity>(payIntent)
        assertEquals("购买月卡", pay.text(R.id.tvToolbarTitle))
        pay.find<View>(R.id.btGoToPay).performClick()
        backend.payOpenedOrder(pay)
        // Once the server has the order marked paid, the pay screen finishes by itself.
        awaitMain { pay.isFinishing }

        cardsRun.resume()
        // The card list finishes when it resumes, which returns the rider to the wallet.
        assertTrue(cards.isFinishing)
        walletRun.restart().resume()
        // Restarting and resuming reloads the wallet, which now shows the bought card's name.
        awaitMain { wallet.text(R.id.tvRideCardName) == "十次卡" }
        assertEquals("138****0001", wallet.text(R.id.tvRideCardExplain))
    }

    @Test
    fun billRecordsPageByTokenAndDepositRecordsListPayments() {
        backend.login()
        val service = ApiClient.getService()
        // Twenty paid recharges of 5.0 fill one bill page.
        repeat(20) { backend.server.markPaid(service.createPayOrder(PayItemType.RECHARGE, PayMethod.ZHIFUBAO, 5.0, null).blockingFirst().data.payOrderDO.uuid) }
        backend.bindCampus("campus-valley")
        // A deposit of 49.0 for valley, paid last, becomes the newest record.
        backend.server.markPaid(service.createPayOrder(PayItemType.DEPOSIT, PayMethod.WEIXIN, 49.0, null).blockingFirst().data.payOrderDO.uuid)

        val bill = launch<OrderRecordActivity>()
        val rows = bill.rows(R.id.rvOrderRecord)
        awaitMain { rows.adapter!!.itemCount == 20 }
        // The first page has 20 rows with the deposit on top. Scrolling to the end asks for the
        // next page by token, and that page brings the oldest recharge as row 20.
        assertEquals("缴纳押金", rows.getChildAt(0).text(R.id.tvName))
        rows.scrollToPosition(19)
        awaitMain { rows.adapter!!.itemCount == 21 }
        rows.scrollToPosition(20)
        awaitMain { rows.findViewHolderForAdapterPosition(20) != null }
        assertEquals("余额充值", rows.findViewHolderForAdapterPosition(20)!!.itemView.text(R.id.tvName))

        val deposits = launch<DepositRecordActivity>()
        awaitMain { deposits.rows(R.id.rvDepositRecord).childCount == 1 }
        val paid = deposits.rows(R.id.rvDepositRecord).getChildAt(0)
        // The deposit list holds only the deposit payment, shown with two decimals and its payment
        // method.
        assertEquals("49.00元", paid.text(R.id.tvDeposit))
        assertEquals("微信支付", paid.text(R.id.tvRemark))
    }

    @Test
    fun aFullFirstBillPageWithNoNextTokenIsTheLast() {
        backend.login()
        val service = ApiClient.getService()
        // Exactly 20 orders fill the first page with none after it.
        repeat(20) { backend.server.markPaid(service.createPayOrder(PayItemType.RECHARGE, PayMethod.ZHIFUBAO, 5.0, null).blockingFirst().data.payOrderDO.uuid) }
        val rows = launch<OrderRecordActivity>().rows(R.id.rvOrderRecord)
        awaitMain { rows.adapter!!.itemCount == 20 }
        val shown = (rows.adapter as OrderRecordAdapter).data
        rows.scrollToPosition(19)
        val settled = System.currentTimeMillis() + 1_000
        awaitMain { System.currentTimeMillis() > settled }
        // After more than a second past the scroll to the end, the adapter must still be backed by
        // the same data list object.
        assertSame(shown, (rows.adapter as OrderRecordAdapter).data)
    }
}
