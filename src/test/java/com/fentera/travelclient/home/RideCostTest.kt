package com.fentera.travelclient.home

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.common.data.data_request.ReqCheckPositionData
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.BikeCostDetailsActivity
import com.fentera.travelclient.home.ui.SelectPreferentialWayActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.pay.PaySuccessActivity
import com.fentera.travelclient.started
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RideCostTest {
    @get:Rule val backend = BackendRule()

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** A ride on bike 100001 returned at the library: its order id. */
    private fun returnedRide(): String {
        backend.login()
        OkHttpClient().newCall(
            Request.Builder().url(ServerConfig.baseUrl + "wx/v1/bikeOrder/rent").header("access_token", UserSession.accessToken)
                .post(FormBody.Builder().add("bike", "bike-100001").add("lat", "30.5305").add("lng", "114.3605").build()).build()
        ).execute().close()
        val api = ApiClient.getService()
        api.checkBikePosition(ReqCheckPositionData("bike-100001", 30.5305, 114.3605)).blockingFirst()
        api.returnBike("bike-100001", "RETURN").blockingFirst()
        return api.getNotFinishOrder().blockingFirst().data!!.orderDTO!!.uuid!!
    }

    @Test
    fun aCouponThenBalancePaySettlesTheRide() {
        val orderId = returnedRide()
        val cost = launch<BikeCostDetailsActivity>(android.content.Intent().putExtra("orderId", orderId).setClassName("com.fentera.travelclient", BikeCostDetailsActivity::class.java.name))
        awaitMain { cost.findViewById<View>(R.id.rlRoot)!!.isShown }
        println("code ${cost.text(R.id.tvBikeCode)} dist ${cost.text(R.id.tvRideDistance)} time ${cost.text(R.id.tvRideTime)} final ${cost.text(R.id.tvFinalCost)}")
        cost.findViewById<View>(R.id.tvSaleWay)!!.performClick()
        val pickIntent = cost.started()!!
        val pick = launch<SelectPreferentialWayActivity>(pickIntent)
        awaitMain { pick.findViewById<RecyclerView>(R.id.rvCoupon)!!.childCount > 0 }
        val rows = pick.findViewById<RecyclerView>(R.id.rvCoupon)!!
        println("coupons ${rows.childCount}")
        rows.getChildAt(0).findViewById<View>(R.id.rlCoupon)!!.performClick()
        val result = shadowOf(pick)
        println("result ${result.resultCode} ${result.resultIntent?.extras}")
        shadowOf(cost).receiveResult(pickIntent, result.resultCode, result.resultIntent)
        println("final ${cost.text(R.id.tvFinalCost)} sale ${cost.text(R.id.tvSale)} way ${cost.text(R.id.tvSaleWay)}")
        cost.findViewById<View>(R.id.btSettlement)!!.performClick()
        awaitMain { shadowOf(cost).peekNextStartedActivity() != null }
        val payIntent = cost.started()!!
        println("pay ${payIntent.component} ${payIntent.extras}")
        val pay = launch<PayActivity>(payIntent)
        pay.findViewById<View>(R.id.btGoToPay)!!.performClick()
        awaitMain { shadowOf(pay).peekNextStartedActivity() != null }
        val done = pay.started()!!
        assertEquals(PaySuccessActivity::class.java.name, done.component?.className)
    }
}
