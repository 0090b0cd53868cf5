/*
 * Covers the cost and payment screens for a finished ride. costOfRideReturnedAt logs in, rents
 * bike 100001, and checks its position and returns it through the API directly. It then opens
 * BikeCostDetailsActivity on the open order's id, so the return point decides whether a fee area
 * applies. The tests apply a coupon and pay from the balance, read the cost items, drive
 * PayBikeCostActivity with given balances, and check that a WeChat pay result finishes only the
 * pay screen still open.
 */
package com.fentera.travelclient.home

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.data_request.ReqCheckPositionData
import com.fentera.travelclient.home.ui.BikeCostDetailsActivity
import com.fentera.travelclient.home.ui.PayBikeCostActivity
import com.fentera.travelclient.home.ui.SelectPreferentialWayActivity
import com.fentera.travelclient.home.ui.SessionFlags
import com.fentera.travelclient.launch
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.pay.PaySuccessActivity
import com.fentera.travelclient.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RideCostTest {
    @get:Rule val backend = BackendRule()

    /** The cost screen of a ride on bike 100001 returned at this point, once loaded. */
    private fun costOfRideReturnedAt(lat: Double, lng: Double): BikeCostDetailsActivity {
        backend.login()
        rent("bike-100001")
        val api = ApiClient.getService()
        // The position check comes before the return, and both block until the backend answers.
        api.checkBikePosition(ReqCheckPositionData("bike-100001", lat, lng)).blockingFirst()
        api.returnBike("bike-100001", "RETURN").blockingFirst()
        // The order still open after the return is the one the cost screen is given.
        val orderId = api.getNotFinishOrder().blockingFirst().data!!.orderDTO!!.uuid
        val cost = launch<BikeCostDetailsActivity>(
            Intent(RuntimeEnvironment.getApplication(), BikeCostDetailsActivity::class.java).putExtra("orderId", orderId)
        )
        awaitMain { cost.findViewById<View>(R.id.rlRoot)!!.isShown }
        return cost
    }

    @Test
    fun aCouponThenBalancePaySettlesTheRide() {
        val cost = costOfRideReturnedAt(30.5305, 114.3605)
        assertEquals("100001", cost.text(R.id.tvBikeCode))
        // A plain ride costs 1.0 before any discount.
        assertEquals("1.0", cost.text(R.id.tvFinalCost))
        cost.tap(R.id.tvSaleWay)
        val choose = cost.nextScreen()
        val ways = launch<SelectPreferentialWayActivity>(choose)
        val coupons = ways.findViewById<RecyclerView>(R.id.rvCoupon)!!
        awaitMain { coupons.childCount > 0 }
        coupons.getChildAt(0).findViewById<View>(R.id.rlCoupon)!!.performClick()
        // The picked coupon reaches the cost screen through the shadow, with the request intent
        // the cost screen started.
        shadowOf(cost).receiveResult(choose, shadowOf(ways).resultCode, shadowOf(ways).resultIntent)
        assertEquals("新人骑行券", cost.text(R.id.tvSaleWay))
        // The coupon covers the whole 1.0.
        assertEquals("0.0", cost.text(R.id.tvFinalCost))

        cost.tap(R.id.btSettlement)
        val pay = launch<PayActivity>(cost.nextScreen())
        pay.tap(R.id.btGoToPay) // from the balance, chosen as it covers the cost
        assertEquals(PaySuccessActivity::class.java.name, pay.nextScreen().component!!.className)

        // The paid order has nothing left to pay: the cost screen says so and hands back to the home screen.
        lateinit var again: BikeCostDetailsActivity
        // launch runs inside alertAfter, so again is set before the alert is awaited and can be
        // read afterwards.
        val paid = alertAfter { again = launch(cost.intent) }
        assertEquals("订单已支付", paid.text(R.id.tvNormalMessage))
        // Cleared first, so the check below proves the button set it.
        SessionFlags.reloadHome = false
        paid.tap(R.id.tvSingleButton)
        assertTrue(again.isFinishing && SessionFlags.reloadHome)
    }

    @Test
    fun aFeeAreaAddsItsFeeToTheCostItems() {
        // A point in the fee area: its fee of 2 is added to the ride's 1, making 3.0.
        val cost = costOfRideReturnedAt(30.5320, 114.3650)
        val items = cost.findViewById<RecyclerView>(R.id.rvCostDetails)!!
        // Each row is read as its name and amount joined by a space.
        val rows = (0 until items.childCount).map { items.getChildAt(it) }
            .map { it.findViewById<android.widget.TextView>(R.id.tvCastName)!!.text.toString() + " " + it.findViewById<android.widget.TextView>(R.id.tvCast)!!.text }
        assertEquals(listOf("骑行费用 1元", "调度费 2元"), rows)
        assertEquals("3.0", cost.text(R.id.tvFinalCost))
    }

    @Test
    fun thePayBikeCostScreenPaysFromTheBalanceAsFarAsItsOwnCodeGoes() {
        // Reuses a returned ride's order id, then opens the pay screen with balances of its own.
        val orderId = costOfRideReturnedAt(30.5305, 114.3605).intent.getStringExtra("orderId")!!
        val screen = launch<PayBikeCostActivity>(
            Intent(RuntimeEnvironment.getApplication(), PayBikeCostActivity::class.java).putExtra("orderId", orderId)
                .putExtra("finalCost", 1.0).putExtra("balance", 0.4).putExtra("virtualBalance", 3.0)
        )
        // Both balances are shown as passed in: 0.4 topped up and 3.0 given.
        assertEquals("充值余额0.4元,赠送余额3.0元", screen.text(R.id.tvBalanceExplain))
        screen.tap(R.id.btGoToPay)
        // Paying with no method ticked shows only a toast.
        assertEquals("请选择支付方式！！！", ShadowToast.getTextOfLatestToast())
        screen.tap(R.id.cbBalancePay)
        screen.tap(R.id.btGoToPay)
        // Polls the backend until it reports the order paid.
        awaitMain { ApiClient.getService().getOrderNeedPay(orderId).blockingFirst().msg == "订单已支付" }
    }

    @Test
    fun aWeChatResultReachesOnlyThePayBikeCostScreenStillOpen() {
        val pay = Robolectric.buildActivity(PayBikeCostActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PayBikeCostActivity::class.java).putExtra("orderId", "o1")).setup()
        val turned = pay.get()
        // recreate builds a new activity instance; turned keeps the old one.
        pay.recreate() // the phone turned: the page is built anew
        // A success response, errCode 0, delivered through the entry activity.
        launch<WXPayEntryActivity>().onResp(PayResp().apply { errCode = 0 })
        awaitMain { pay.get().isFinishing }
        // The old instance is no longer on screen and must not be finished by the result.
        assertFalse(turned.isFinishing)
    }
}
