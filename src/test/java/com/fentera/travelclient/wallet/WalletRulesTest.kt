/*
 * Robolectric tests of the wallet's list rules and two of its screens. The rules cover deposit
 * actions per status, refund progress labels, gift visibility, ride card selection and remarks,
 * the deposit refund cycle and coupon paging. show() tests an adapter by binding it to a
 * RecyclerView in a bare host activity and waiting until every row is laid out. The h2000dp
 * qualifier makes the screen tall enough for all rows at once. Some tests write LiveData in a
 * screen's view model directly to push chosen states through the screen's observers.
 */
package com.fentera.travelclient.wallet

import android.app.Activity
import com.fentera.travelclient.target
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.CouponData
import com.fentera.travelclient.common.data.CouponListData
import com.fentera.travelclient.common.data.DepositApplyRecordData
import com.fentera.travelclient.common.data.DepositListData
import com.fentera.travelclient.common.data.RechargeConfigData
import com.fentera.travelclient.common.data.RideCardData
import com.fentera.travelclient.common.enums.RefundStatus
import com.fentera.travelclient.home.ui.customer_service.ServiceCenterActivity
import com.fentera.travelclient.home.viewmodel.CouponViewModel
import com.fentera.travelclient.identification.ui.IdentificationActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.started
import com.fentera.travelclient.wallet.ui.CouponActivity
import com.fentera.travelclient.wallet.ui.DepositActivity
import com.fentera.travelclient.wallet.ui.RideCardListActivity
import com.fentera.travelclient.wallet.ui.adapter.DepositApplyAdapter
import com.fentera.travelclient.wallet.ui.adapter.DepositListAdapter
import com.fentera.travelclient.wallet.ui.adapter.RechargeCostAdapter
import com.fentera.travelclient.wallet.ui.adapter.RideCardListAdapter
import com.fentera.travelclient.wallet.viewmodel.RideCardViewModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class WalletRulesTest {
    @get:Rule
    val backend = BackendRule()

    /** Shows these rows through the adapter in a list on screen, as the screens do, and returns the list. */
    private fun <T> show(adapter: BaseQuickAdapter<T, *>, rows: List<T>): RecyclerView {
        // setup() takes the bare activity through create, start and resume, so the list set as its
        // content gets measured and laid out.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host) }
        host.setContentView(list)
        adapter.bindToRecyclerView(list)
        adapter.setNewData(rows.toMutableList())
        // Rows are added on a later layout pass, so the test waits until there is one child per
        // row; the tall screen keeps every row on screen.
        awaitMain { list.childCount == rows.size }
        return list
    }

    /**
     * Every deposit row shares the campus and the 99.0 amounts; only the status differs.
     */
    private fun deposit(status: String) = DepositListData("东湖校区", "campus-east", true, 99.0, 99.0, "", status)

    @Test
    fun depositRowsOfferTheActionOfTheirStatusAndARecycledRowGetsItsButtonBack() {
        val adapter = DepositListAdapter()
        val list = show(adapter, listOf("pay", "apply", "cancel", "fail", "closed").map(::deposit))
        val labels = (0..4).map { list.getChildAt(it).find<TextView>(R.id.tvCheckDetails) }
        // The first four statuses each get their own action label, and the closed row hides the
        // button.
        assertEquals(listOf("缴纳押金", "申请退押金", "取消申请", "联系客服"), labels.take(4).map { it.text.toString() })
        assertEquals(View.GONE, labels[4].visibility)
        // The amount comes from the double 99.0, so it shows one decimal place.
        assertEquals("押金：￥99.0", list.getChildAt(0).text(R.id.tvDeposit))

        // The closed row's view, with its button hidden, is reused for a pay row. That row must
        // make the button visible again, not only set its text.
        adapter.setNewData(mutableListOf(deposit("closed")))
        awaitMain { list.childCount == 1 }
        adapter.setNewData(mutableListOf(deposit("pay")))
        awaitMain { list.getChildAt(0).text(R.id.tvCheckDetails) == "缴纳押金" }
        assertEquals(View.VISIBLE, list.getChildAt(0).find<View>(R.id.tvCheckDetails).visibility)
    }

    @Test
    fun refundRecordsLabelEachProgressAndSendNeedPeopleToService() {
        // The list takes every RefundStatus in declaration order, plus a name no status has, to
        // see what an unknown progress shows.
        val progress = RefundStatus.values().map { it.name } + "LOST"
        val records = progress.map { DepositApplyRecordData(it, if (it == "WAIT") null else "MEMBER", "campus-east", "东湖校区", BigDecimal("99.00"), 1L, null, it) }
        val list = show(DepositApplyAdapter(), records)
        val shown = progress.indices.map { list.getChildAt(it).text(R.id.tvProcessState) }
        // The unknown name gets an empty label. The fifth record's label is the one that offers
        // customer service.
        assertEquals(listOf("等待退款", "退款成功", "请求驳回", "用户取消", "退款失败，点击联系客服", ""), shown)
        assertEquals("无", list.getChildAt(0).text(R.id.tvProcessWay))
        // A waiting record has no handler, so its way and time both show the same placeholder.
        assertEquals("无", list.getChildAt(0).text(R.id.tvProcessTime))
        // BigDecimal 99.00 is shown without its trailing zeros.
        assertEquals("99元", list.getChildAt(0).text(R.id.tvDeposit))

        // Row 1 starts nothing, while row 4 opens ServiceCenterActivity; the row's context is
        // show()'s host activity, which records the start.
        list.getChildAt(1).find<View>(R.id.tvProcessState).performClick()
        val host = list.context as Activity
        assertNull(host.started())
        list.getChildAt(4).find<View>(R.id.tvProcessState).performClick()
        assertEquals(ServiceCenterActivity::class.java.name, host.started()!!.target())
    }

    @Test
    fun aRechargeTierWithAZeroGiftOfAnyScaleShowsNoGift() {
        // The first tier's gift is 0.00. BigDecimal equality counts scale, so 0.00 does not equal
        // 0; the tier must still hide its gift. The second tier's gift of 3.00 shows.
        val tiers = listOf(RechargeConfigData(rechargeAmount = BigDecimal("10.00"), giftAmount = BigDecimal("0.00")), RechargeConfigData(rechargeAmount = BigDecimal("30"), giftAmount = BigDecimal("3.00")))
        val list = show(RechargeCostAdapter(), tiers)
        assertEquals(View.GONE, list.getChildAt(0).find<View>(R.id.llGift).visibility)
        assertEquals(View.VISIBLE, list.getChildAt(1).find<View>(R.id.llGift).visibility)
    }

    @Test
    fun clearingTheRideCardChoiceLeavesOnlyTheFirstCardSelected() {
        backend.login()
        // The cards come from the stub server through a blocking call, so the adapter gets the
        // real card list.
        val cards = ApiClient.getService().getRideCampusCards().blockingFirst().data
        val adapter = RideCardListAdapter()
        val list = show(adapter, cards)
        // This reads which drawable resource a row's card background was built from, to tell
        // selected rows from unselected ones.
        val look = { row: Int -> shadowOf(list.getChildAt(row).find<View>(R.id.llRideCard).background).createdFromResId }
        adapter.setSelectedUuid(cards[1].uuid)
        awaitMain { look(1) == R.drawable.shape_coupon_card_selected }
        // Clearing the choice with null falls back to card 0, and card 1 goes back to unselected.
        adapter.setSelectedUuid(null)
        awaitMain { look(0) == R.drawable.shape_coupon_card_selected && look(1) == R.drawable.shape_coupon_card_unselected }
    }

    @Test
    fun aRideCardWithNoRemarkClearsTheRemarkOfTheCardBefore() {
        backend.login()
        val screen = launch<RideCardListActivity>()
        val rows = screen.rows(R.id.rvRideCard)
        awaitMain { rows.childCount == 2 }
        val cards = ViewModelProvider(screen)[RideCardViewModel::class.java].rideCards
        // A Gson round trip copies card 1 with only its remark changed to empty.
        val noRemark = Gson().toJsonTree(cards.value!![1]).asJsonObject.apply { addProperty("remark", "") }
        cards.value = listOf(cards.value!![0], Gson().fromJson(noRemark, RideCardData::class.java))
        // The test waits until the list has finished the relayout that the new value requested
        // before clicking.
        awaitMain { !rows.isLayoutRequested }
        rows.getChildAt(1).performClick()
        // Picking the card without a remark empties tvContent rather than keeping the earlier
        // card's remark.
        assertEquals("", screen.text(R.id.tvContent))
    }

    @Test
    fun depositScreenGoesFromPaidToRefundingAndBackWithTheServer() {
        backend.login()
        val intent = Intent().putExtra("campusId", "campus-east").putExtra("deposit", "99").putExtra("deposited", true)
        // The campus is bound before launch, so the session's campus equals the campus-east extra.
        backend.bindCampus("campus-east")
        val screen = launch<DepositActivity>(intent)
        val button = screen.find<TextView>(R.id.btHandleDeposit)
        awaitMain { button.text == "退还押金" }
        assertEquals("我的押金", screen.text(R.id.tvDepositStatus))
        // Each click asks for confirmation. The dialog's single button sends the request, and the
        // label follows the server's state from refunding back to paid.
        button.performClick()
        ShadowDialog.getLatestDialog().find<View>(R.id.tvSingleButton).performClick()
        awaitMain { button.text == "取消退押金" }
        assertEquals(View.VISIBLE, screen.find<View>(R.id.llReturningDeposit).visibility)
        button.performClick()
        ShadowDialog.getLatestDialog().find<View>(R.id.tvSingleButton).performClick()
        awaitMain { button.text == "退还押金" }

        // A copy of the intent for an unpaid deposit in another campus: paying is refused with a
        // dialog.
        val unpaid = launch<DepositActivity>(Intent(intent).putExtra("deposited", false).putExtra("campusId", "campus-valley"))
        unpaid.find<View>(R.id.btHandleDeposit).performClick()
        assertEquals("只能给当前区域缴纳押金", ShadowDialog.getLatestDialog().find<TextView>(R.id.tvNormalMessage).text)
        val current = launch<DepositActivity>(Intent(intent).putExtra("deposited", false))
        // An unpaid deposit in the current campus leads to IdentificationActivity first.
        current.find<View>(R.id.btHandleDeposit).performClick()
        assertEquals(IdentificationActivity::class.java.name, current.opened()!!.target())
    }

    @Test
    fun couponsShowAnErrorOrTheEmptyStateInPlaceOfTheListAndAppendLaterPages() {
        // No login happens here, so the first load fails and its error text takes the empty-state
        // view.
        val coupons = launch<CouponActivity>()
        awaitMain { coupons.text(R.id.tvNoCoupon) == "登录过期，请重新登录" }
        val model = ViewModelProvider(coupons).get(CouponViewModel::class.java)
        // Setting the LiveData value on the main thread drives the screen's observer at once, so
        // the text can be checked immediately.
        model.couponList.value = CouponListData(emptyList())
        assertEquals("暂无优惠券", coupons.text(R.id.tvNoCoupon))
        val page = (1..20).map { CouponData("c$it", "券", "单车", BigDecimal.ONE, BigDecimal.ZERO, 0L, 0L, BigDecimal.ONE, false) }
        model.couponList.value = CouponListData(page)
        val list = coupons.rows(R.id.rvCoupon)
        assertEquals(View.VISIBLE, list.visibility)
        model.couponList.value = CouponListData(page.take(3))
        model.couponList.value = CouponListData(emptyList())
        // A full page of 20 coupons, then pages of 3 and 0 are appended: 20 + 3 + 0 = 23 rows. The
        // empty later page does not bring back the empty state.
        assertEquals(23, list.adapter!!.itemCount)
        assertEquals(View.GONE, coupons.find<View>(R.id.llNoCoupon).visibility)
    }
}
