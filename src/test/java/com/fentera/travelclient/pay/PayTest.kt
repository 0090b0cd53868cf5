/*
 * Robolectric tests of PayActivity and PayViewModel for deposit, recharge, VIP and ride-order
 * payments, plus the WeChat callback screens. Each pay screen is opened through its companion
 * launcher from a plain Activity. The test then clicks the pay button and either lets the backend
 * pay the opened order or leaves it unpaid to see the failure path. Success shows as the pay
 * screen finishing and as shared flags being set, namely WalletPendingFlag.pending,
 * IdentificationState.agreed and VipFlags.needRefresh. The tests clear these flags before paying
 * so that only the payment under test can set them.
 */
package com.fentera.travelclient.pay

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.identification.ui.IdentificationState
import com.fentera.travelclient.launch
import com.fentera.travelclient.mine.ui.VipFlags
import com.fentera.travelclient.next
import com.fentera.travelclient.started
import com.fentera.travelclient.wallet.payOpenedOrder
import com.fentera.travelclient.wallet.bindCampus
import com.fentera.travelclient.wallet.find
import com.fentera.travelclient.wallet.opened
import com.fentera.travelclient.wallet.text
import com.fentera.travelclient.wallet.ui.WalletPendingFlag
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PayTest {
    @get:Rule
    val backend = BackendRule()

    /** Opens the pay screen the way another screen does, through one of its launchers. */
    private fun open(launcher: (Activity) -> Unit): PayActivity {
        // A bare, set-up Activity acts as the caller, so the intent the launcher starts can be
        // read back with started().
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        launcher(from)
        return launch(from.started())
    }

    private fun PayActivity.checked(id: Int) = find<CompoundButton>(id).isChecked
    /**
     * Returns the text of the latest dialog's message view, or null when there is no dialog or it
     * has no such view.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvNormalMessage)?.text?.toString()

    @Test
    fun aDepositPaidThroughAlipayIsConfirmedWithTheServerThenCredited() {
        backend.login()
        backend.bindCampus("campus-valley")
        val pay = open { PayActivity.startDeposit(it, 49.0) }
        assertEquals("支付押金", pay.text(R.id.tvToolbarTitle))
        // The amount 49.0 is shown without decimals, as 49.
        assertEquals("49", pay.text(R.id.tvCost))
        // A deposit hides the balance option and preselects Alipay.
        assertEquals(View.GONE, pay.find<View>(R.id.llBalance).visibility)
        assertTrue(pay.checked(R.id.cbAliPay))
        // Both flags are cleared first, so the assertion after payment proves that this deposit
        // set them.
        WalletPendingFlag.pending = false
        IdentificationState.agreed = false

        pay.find<View>(R.id.btGoToPay).performClick()
        // payOpenedOrder has the backend pay the order that the click opened.
        backend.payOpenedOrder(pay)
        awaitMain { pay.isFinishing }
        assertTrue(WalletPendingFlag.pending && IdentificationState.agreed)
        // The deposit is read back per campus, and the campus-valley entry must hold the 49.0 just
        // paid.
        val valley = ApiClient.getService().getDepositList().blockingFirst().data.first { it.campusUuid == "campus-valley" }
        assertEquals(49.0, valley.deposit, 0.0)
    }

    @Test
    fun anUnpaidRechargeIsAskedAboutThreeTimesThenReportedAndNothingIsCredited() {
        backend.login()
        val pay = open { PayActivity.startRecharge(it, 10.0) }
        assertEquals("余额充值", pay.text(R.id.tvToolbarTitle))
        pay.find<View>(R.id.btGoToPay).performClick()
        val started = System.currentTimeMillis()
        // Nothing is paid, so the status checks are expected to give up and show the failure
        // dialog.
        awaitMain { dialogMessage() == "支付失败" }
        // At least 5 s must pass before the failure shows, so the poll repeats on an unpaid answer
        // instead of failing on the first one.
        assertTrue(System.currentTimeMillis() - started >= 5_000)
        // The screen stays open after the failure, and no money is credited.
        assertFalse(pay.isFinishing)
        val east = ApiClient.getService().fetchUserInfo().blockingFirst().data.campusUserDO!!
        // The balance must still be 20. compareTo is used so that a different BigDecimal scale,
        // such as 20.00, still counts as equal.
        assertEquals(0, east.balance.compareTo(20.toBigDecimal()))
    }

    @Test
    fun vipNeedsWeChatInstalledForWeChatAndIsCreditedWhenPaidByAlipay() {
        backend.login()
        val pay = open { PayActivity.startVip(it, 1, 6.0, "vip-ride,vip-30") }
        assertEquals("购买VIP", pay.text(R.id.tvToolbarTitle))
        // Choosing WeChat and paying is expected to show a dialog instead of opening an order.
        pay.find<View>(R.id.cbWeChatPay).performClick()
        pay.find<View>(R.id.btGoToPay).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val opened = ViewModelProvider(pay).get(PayViewModel::class.java).payIdLive
        // payIdLive stays null, which shows that no order was opened for WeChat.
        assertNull(opened.value)

        // Closing the dialog and switching to Alipay lets the same screen pay.
        ShadowDialog.getLatestDialog().find<View>(R.id.tvSingleButton).performClick()
        pay.find<View>(R.id.cbAliPay).performClick()
        // Cleared first so that only this payment can set the refresh flag.
        VipFlags.needRefresh = false
        pay.find<View>(R.id.btGoToPay).performClick()
        backend.payOpenedOrder(pay)
        awaitMain { pay.isFinishing }
        assertTrue(VipFlags.needRefresh)
        // After payment, the VIP end time from the user info must lie in the future.
        assertTrue(ApiClient.getService().fetchUserInfo().blockingFirst().data.appUserVipVO.endTime > System.currentTimeMillis())
    }

    @Test
    fun aRideOrderPaidThirdPartyOpensPaySuccessWithItsOrder() {
        backend.login()
        val service = ApiClient.getService()
        backend.bindCampus("campus-south")
        val bike = service.getBikeDetailsByCode("300001").blockingFirst().data.bikeUuid
        // Renting and returning bike 300001 at campus-south leaves an unfinished ride order, and
        // its total cost is paid here.
        service.rentBike(bike, 30.4901, 114.3502).blockingFirst()
        service.returnBike(bike, "RETURN").blockingFirst()
        val order = service.getNotFinishOrder().blockingFirst().data.orderDTO!!

        // With balance 0.0 and gift 0.0 nothing is covered, so Alipay stays preselected while the
        // balance row is still shown.
        val pay = open { PayActivity.start(it, order.uuid, 0.0, 0.0, order.totalCost, null, null) }
        assertEquals("支付订单", pay.text(R.id.tvToolbarTitle))
        assertEquals(View.VISIBLE, pay.find<View>(R.id.llBalance).visibility)
        assertTrue(pay.checked(R.id.cbAliPay))
        pay.find<View>(R.id.btGoToPay).performClick()
        // Waits until the pay order has been opened before the ride order is marked paid on the
        // server.
        awaitMain { ViewModelProvider(pay).get(PayViewModel::class.java).payOrderIdLive.value != null }
        backend.server.markPaid(order.uuid)
        awaitMain { pay.isFinishing }

        // pay.opened() is the screen the finished pay screen started. It must be
        // PaySuccessActivity carrying the ride order id as bikeOrderId.
        val success = launch<PaySuccessActivity>(pay.opened())
        assertEquals(order.uuid, success.intent.getStringExtra("bikeOrderId"))
        awaitMain { success.text(R.id.tvBikeCode) == "车辆编号：300001" }
        assertEquals("1", success.text(R.id.tvMoney))
        assertEquals("支付方式：支付宝支付", success.text(R.id.tvPayWay))
    }

    @Test
    fun orderPaymentPreselectsBalanceOnlyWhenBalanceAndGiftCoverTheAmount() {
        // Balance 2.0 plus gift 1.5 is 3.5, exactly the amount, so balance is preselected. At 3.51
        // they fall 0.01 short and Alipay is chosen instead.
        val covered = open { PayActivity.start(it, "o1", 2.0, 1.5, 3.5, null, null) }
        assertTrue(covered.checked(R.id.cbBalancePay))
        assertFalse(covered.checked(R.id.cbAliPay))
        val short = open { PayActivity.start(it, "o1", 2.0, 1.5, 3.51, null, null) }
        assertTrue(short.checked(R.id.cbAliPay))
        assertFalse(short.checked(R.id.cbBalancePay))
    }

    @Test
    fun aPayOrderTheServerRefusesEndsThePollAtOnceAsFailed() {
        backend.login()
        val model = PayViewModel()
        val asked = System.currentTimeMillis()
        // next runs the poll and returns the next value posted to orderErrorLive. The server
        // refuses the unknown pay id pay-none.
        assertEquals("支付失败", model.orderErrorLive.next { model.pollPayStatus("pay-none") }!!.errorMessage)
        // Ending within 3 s shows that the refusal stopped the poll instead of letting it retry.
        assertTrue(System.currentTimeMillis() - asked < 3_000)
    }

    @Test
    fun bothWeChatCallbackScreensRelayTheResultToThePayScreen() {
        val pay = open { PayActivity.startVip(it, 1, 6.0, "vip-ride,vip-30") }
        val entry = launch<com.fentera.travelclient.wxapi.WXPayEntryActivity>()
        // errCode -2 is a cancelled WeChat payment. The callback screen closes, and the pay screen
        // shows a dialog and stays open.
        entry.onResp(PayResp().apply { errCode = -2 })
        assertTrue(entry.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(pay.isFinishing)

        // The callback screen in the lemon package must relay results the same way. Its errCode 0,
        // a success, closes the pay screen.
        val lemon = launch<com.fentera.travelclient.lemon.wxapi.WXPayEntryActivity>()
        lemon.onResp(PayResp().apply { errCode = 0 })
        assertTrue(lemon.isFinishing)
        assertTrue(pay.isFinishing)
    }
}
