/*
 * Lets the rider choose how an order is discounted: the wallet ride card, one coupon, or no
 * discount. initData reads the discount already applied from the launching intent, sets up both
 * lists and asks the view model to load the order. The order observer in initView then fills the
 * ride card and coupon sections and marks whichever discount was applied. Every click path
 * rewrites the four discount fields and calls finishWithDiscount, which returns them to the caller
 * and closes the screen.
 */
package com.fentera.travelclient.home.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.CouponData
import com.fentera.travelclient.common.data.WalletVO
import com.fentera.travelclient.home.ui.adapter.RidingCardDetailsListAdapter
import com.fentera.travelclient.home.viewmodel.BikeOrderViewModel
import com.fentera.travelclient.wallet.ui.adapter.CouponListAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

class SelectPreferentialWayActivity : BaseActivity() {

    private var ridingCardAdapter: RidingCardDetailsListAdapter? = null
    private var couponAdapter: CouponListAdapter? = null

    private lateinit var viewModel: BikeOrderViewModel

    /**
     * These fields hold the current choice. Type, id and amount start from the intent, and the
     * click handlers overwrite them before finishWithDiscount sends all four back.
     */
    private var discountName: String? = null
    private var discountType: String? = null
    private var discountId: String? = null
    private var discountAmount: Double? = null
    private var walletVO: WalletVO? = null

    /**
     * Becomes true only through the no-discount button and is returned as isClickNoDiscount. A
     * coupon tapped off also zeroes the fields, and this flag is what tells the two cases apart in
     * the result.
     */
    private var noDiscountClicked: Boolean = false
    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[BikeOrderViewModel::class.java]

        // A missing extra reads as 0.00, so the ride card "used" check in the order observer
        // treats it as not applied.
        discountAmount = intent.getDoubleExtra("discountAmount", 0.00)
        discountType = intent.getStringExtra("discountType")
        discountId = intent.getStringExtra("discountId")

        initViews()
        // The loading dialog shown here is hidden by both the order observer and the error
        // observer.
        showLoading()
        viewModel.loadOrder(intent.getStringExtra("orderId"))
    }

    /**
     * This reads viewModel, which is only assigned in initData, so it must run after initData or
     * the lateinit access throws.
     */
    override fun initView() {
        // 订单变更
        viewModel.orderLiveData.observe(this, { data ->
            if (data.walletVO == null && (data.couponVOList == null || data.couponVOList.isEmpty())) {
                // An order with no wallet card and a null or empty coupon list shows only the
                // empty view, and the no-discount button is hidden as well.
                findViewById<LinearLayout>(R.id.llNoCoupon).setShow(true)
                findViewById<NestedScrollView>(R.id.svContent).setShow(false)
                findViewById<TextView>(R.id.tvNoDiscount).setShow(false)
                hideLoading()
            } else {
                findViewById<LinearLayout>(R.id.llNoCoupon).setShow(false)
                findViewById<NestedScrollView>(R.id.svContent).setShow(true)
                findViewById<TextView>(R.id.tvNoDiscount).setShow(true)
                if (data.walletVO != null) {
                    findViewById<LinearLayout>(R.id.llRideCard).setShow(true)
                    // Kept so the ride card click handler can read its title, uuid and
                    // discountAmount.
                    walletVO = data.walletVO
                    findViewById<TextView>(R.id.tvCouponCardName).text = data.walletVO.title
                    findViewById<TextView>(R.id.tvCouponCardDays).text = data.walletVO.remainDay
                    ridingCardAdapter?.setNewData(data.walletVO.description)

                    // The card is shown as used only if the incoming type is the ride card and the
                    // amount is nonzero. For example, type DISCOUNT_TYPE_RIDE_CARD with amount 0.0
                    // leaves the button in its default style.
                    if (discountType == "DISCOUNT_TYPE_RIDE_CARD" && discountAmount != 0.00) {
                        findViewById<TextView>(R.id.tvUseRideCard).let {
                            it.setBackgroundResource(R.drawable.bg_preferential_use)
                            it.text = "已使用"
                            it.setTextColor(Color.parseColor("#D2D2D2"))
                        }
                    }
                } else {
                    findViewById<LinearLayout>(R.id.llRideCard).setShow(false)
                }

                if (data.couponVOList != null && data.couponVOList.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.llCoupon).setShow(true)
                    couponAdapter?.setNewData(data.couponVOList)

                    if (discountType == "DISCOUNT_TYPE_COUPON") {
                        // The coupon to highlight comes from the discountId passed in the intent.
                        couponAdapter?.setUsedCouponUuid(discountId)
                    }
                } else {
                    findViewById<LinearLayout>(R.id.llCoupon).setShow(false)
                }

                hideLoading()
            }
        })

        // 错误
        viewModel.errorLiveData.observe(this, {
            hideLoading()
            // On error the loading dialog closes and the message is shown, and the page keeps
            // whatever content it already had.
            ToastUtils.show(this, it.errorMessage)
        })
    }

    private fun initViews() {
        setToolBar(findViewById(R.id.toolbar), findViewById(R.id.tvToolbarTitle))
        initLoadingDialog()

        findViewById<RecyclerView>(R.id.rvRidingCardDetails).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        ridingCardAdapter = RidingCardDetailsListAdapter()
        ridingCardAdapter?.bindToRecyclerView(findViewById(R.id.rvRidingCardDetails))

        findViewById<RecyclerView>(R.id.rvCoupon).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        couponAdapter = CouponListAdapter()
        couponAdapter?.bindToRecyclerView(findViewById(R.id.rvCoupon))

        findViewById<TextView>(R.id.tvUseRideCard).setOnClickListener {
            // Passes null to the coupon adapter's updateUsedState before styling the card button
            // as used.
            couponAdapter?.updateUsedState(null)

            findViewById<TextView>(R.id.tvUseRideCard).let {
                it.setBackgroundResource(R.drawable.bg_preferential_use)
                it.text = "已使用"
                it.setTextColor(Color.parseColor("#D2D2D2"))
            }

            discountName = walletVO?.title
            discountType = "DISCOUNT_TYPE_RIDE_CARD"
            discountId = walletVO?.uuid
            // If walletVO is null the amount becomes null, so finishWithDiscount closes without
            // setting a result.
            discountAmount = walletVO?.discountAmount?.toDouble()

            finishWithDiscount()
        }

        findViewById<RecyclerView>(R.id.rvCoupon).addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Any coupon tap returns the ride card button to its "去使用" style.
                findViewById<TextView>(R.id.tvUseRideCard).let {
                    it.setBackgroundResource(R.drawable.bg_use_this)
                    it.text = "去使用"
                    it.setTextColor(Color.parseColor("#C09A51"))
                }

                // The cast assumes the clicked adapter holds CouponData, and position indexes into
                // that list.
                val data = adapter?.data as MutableList<CouponData>
                couponAdapter?.updateUsedState(data[position].uuid)
                // A tap toggles the selection. With discountId "A", tapping coupon B selects B,
                // while tapping A again clears every field to "" and 0.00.
                if (discountId.isNullOrEmpty() || discountId != data[position].uuid) {
                    discountName = data[position].name
                    discountType = "DISCOUNT_TYPE_COUPON"
                    discountId = data[position].uuid
                    discountAmount = data[position].discountAmount.toDouble()
                } else if (discountId == data[position].uuid) {
                    discountName = ""
                    discountType = ""
                    discountId = ""
                    discountAmount = 0.00
                }

                finishWithDiscount()
            }
        })

        // Clears the choice the same way a coupon tap-off does, but also sets the flag that is
        // returned in the result.
        findViewById<TextView>(R.id.tvNoDiscount).setOnClickListener {
            discountName = ""
            discountType = ""
            discountId = ""
            discountAmount = 0.00
            noDiscountClicked = true

            finishWithDiscount()
        }
    }

    fun finishWithDiscount() {
        // A result is set only when an amount exists. Otherwise the activity finishes without
        // calling setResult, so the caller receives Android's default canceled result.
        if (discountAmount != null) {
            setResult(RESULT_OK, Intent().apply {
                putExtra("discountName", discountName!!)
                putExtra("discountAmount", discountAmount!!)
                putExtra("discountType", discountType!!)
                putExtra("discountId", discountId!!)
                putExtra("isClickNoDiscount", noDiscountClicked)
            })
        }
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_preferential_way
    }
}
