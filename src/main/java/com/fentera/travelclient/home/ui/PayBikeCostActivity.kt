/*
 * Shows the amount due for an order, lets the user pick one of three payment methods and sends the
 * payment through PayViewModel. initData reads the order and balances from the launching intent,
 * splits the cost between the two balances, and wires the radio buttons and the pay button.
 * initView observes the view model's LiveData results. A WeChat order returned by the view model
 * is kept in wxOrderInfo until a StatusCode event arrives on RxBus, which then either polls the
 * order status or closes the page. Success paths set paymentFinished and start HomeActivity, and
 * onResume then finishes this page when the user comes back to it.
 */
package com.fentera.travelclient.home.ui

import android.os.Bundle
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.baselibrary.bus.RxBus
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.WXSuccessData
import com.fentera.travelclient.common.enums.PayMethod
import com.fentera.travelclient.common.event.StatusCode
import com.fentera.travelclient.pay.PayViewModel
import com.fentera.travelclient.widget.CommonAlertDialog
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.intentFor

class PayBikeCostActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_pay_bike_cost
    }
    /**
     * Read once from the launching intent in initData. Missing doubles default to 0.0, and a
     * missing orderId makes the pay button throw at orderId!!.
     */
    private var orderId: String? = null
    private var finalCost: Double = 0.0
    private var balance: Double = 0.0
    private var virtualBalance: Double = 0.0
    private var discountType: String? = null
    private var discountId: String? = null
    private lateinit var payViewModel: PayViewModel
    /**
     * Set by wxSuccessLive and read by the next StatusCode event on the bus, which clears it again
     * whatever code arrives.
     */
    private var wxOrderInfo: WXSuccessData? = null
    /**
     * Set on the success paths. onResume checks it so that coming back to this page after
     * HomeActivity has been started closes it.
     */
    private var paymentFinished = false
    /**
     * Subscription created by subscribePaymentEvent and disposed in onDestroy.
     */
    private var paymentEvents: Disposable? = null
    /**
     * One shared dialog for every failure path. Each observer overwrites its title and message
     * before showing it. Its button sets CostDetailsReload.requested and closes the page.
     */
    private val payFailedDialog: CommonAlertDialog by lazy {
        CommonAlertDialog(this).apply {
            setSingleListener {
                it.cancel()
                CostDetailsReload.requested = true
                finish()

            }
        }
    }

    override fun initData(bundle: Bundle?) {
        // initView reads this lateinit property, so it can only run after this assignment;
        // otherwise the access throws.
        payViewModel = ViewModelProvider(this)[PayViewModel::class.java]
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolbar, toolbarTitle, "订单支付")

        initLoadingDialog()
        // Subscribed here, before the pay button is wired, so it is already active when any
        // payment can start.
        subscribePaymentEvent()

        orderId = intent.getStringExtra("orderId")
        finalCost = intent.getDoubleExtra("finalCost", 0.0)
        balance = intent.getDoubleExtra("balance", 0.0)
        virtualBalance = intent.getDoubleExtra("virtualBalance", 0.0)
        discountType= intent.getStringExtra("discountType")
        discountId = intent.getStringExtra("discountId")


        val tvCost = findViewById<TextView>(R.id.tvCost)
        tvCost.text = finalCost.toString()
        val tvBalanceExplain = findViewById<TextView>(R.id.tvBalanceExplain)
        tvBalanceExplain.text = "充值余额${balance}元,赠送余额${virtualBalance}元"

        var rechargeCost = 0.0
        var virtualCost = 0.0
        // When both balances together can't cover the cost, the whole cost is still put on the
        // recharge balance and nothing on the gift balance. For example, cost 10 with balances 3
        // and 2 gives rechargeCost 10 and virtualCost 0.
        if (balance + virtualBalance < finalCost) {
            rechargeCost = finalCost
            virtualCost = 0.0
        } else {
            // The recharge balance alone covers the cost. For example, cost 10 with balance 12
            // gives rechargeCost 10 and virtualCost 0.
            if (balance >= finalCost) {
                rechargeCost = finalCost
                virtualCost = 0.0
            } else {
                // The recharge balance is used up first and the gift balance takes the rest. For
                // example, cost 10 with balance 6 and virtualBalance 5 gives rechargeCost 6 and
                // virtualCost 4.
                rechargeCost = balance
                // subtract is used instead of plain minus, so the split does not carry raw
                // floating-point error.
                virtualCost =
                    NumberUtils.subtract(finalCost, rechargeCost)
            }
        }
        val cbBalancePay = findViewById<AppCompatRadioButton>(R.id.cbBalancePay)
        // The three buttons are kept exclusive only by these listeners, each of which unchecks the
        // other two. Unchecking fires their listeners with isChecked false, which do nothing, so
        // no loop arises.
        cbBalancePay.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                val cbAliPay = findViewById<AppCompatRadioButton>(R.id.cbAliPay)
                cbAliPay.isChecked = false
                val cbWeChatPay = findViewById<AppCompatRadioButton>(R.id.cbWeChatPay)
                cbWeChatPay.isChecked = false
            }
        })
        val cbWeChatPay = findViewById<AppCompatRadioButton>(R.id.cbWeChatPay)
        cbWeChatPay.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                val cbAliPay = findViewById<AppCompatRadioButton>(R.id.cbAliPay)
                cbAliPay.isChecked = false
                val cbBalancePay = findViewById<AppCompatRadioButton>(R.id.cbBalancePay)
                cbBalancePay.isChecked = false
            }
        })
        val cbAliPay = findViewById<AppCompatRadioButton>(R.id.cbAliPay)
        cbAliPay.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                val cbWeChatPay = findViewById<AppCompatRadioButton>(R.id.cbWeChatPay)
                cbWeChatPay.isChecked = false
                val cbBalancePay = findViewById<AppCompatRadioButton>(R.id.cbBalancePay)
                cbBalancePay.isChecked = false
            }
        })
        val btGoToPay = findViewById<Button>(R.id.btGoToPay)
        // Only the balance branch sends the rechargeCost/virtualCost split. The two third-party
        // branches send the whole finalCost as amount with their PayMethod. A discount id goes as
        // couponId or rideCardId, depending on discountType.
        btGoToPay.setOnClickListener {
            if (cbBalancePay.isChecked) {
                //balance pay
                showLoading()
                // With no discount, only the split is sent.
                if (discountType.isNullOrEmpty()) {
                    payViewModel.requestPay(this, orderId!!, rechargeCost, virtualCost)
                } else {
                    // an unrecognised discount type starts no payment here
                    when(discountType){
                        "DISCOUNT_TYPE_COUPON" ->{
                            payViewModel.requestPay(this, orderId!!, rechargeCost, virtualCost,
                                couponId = discountId)
                        }
                        "DISCOUNT_TYPE_RIDE_CARD" ->{
                            payViewModel.requestPay(this, orderId!!, rechargeCost, virtualCost,
                                rideCardId = discountId)
                        }
                    }
                }

            } else if (cbWeChatPay.isChecked) {
                //wx pay
                showLoading()
                // Any other discountType, including null, falls to else and pays without a
                // discount id.
                when(discountType){
                    "DISCOUNT_TYPE_COUPON" ->{
                        payViewModel.requestPay(this, orderId!!,
                            amount = finalCost, payMethod = PayMethod.WEIXIN, couponId = discountId)
                    }
                    "DISCOUNT_TYPE_RIDE_CARD" ->{
                        payViewModel.requestPay(this, orderId!!,
                            amount = finalCost, payMethod = PayMethod.WEIXIN, rideCardId = discountId)
                    }
                    else ->{
                        payViewModel.requestPay(this, orderId!!,
                            amount = finalCost, payMethod = PayMethod.WEIXIN)
                    }
                }

            } else if (cbAliPay.isChecked) {
                //zfb pay
                showLoading()
                // Same discount handling as the WeChat branch, with the other PayMethod.
                when(discountType){
                    "DISCOUNT_TYPE_COUPON" ->{
                        payViewModel.requestPay(this, orderId!!,
                            amount = finalCost, payMethod = PayMethod.ZHIFUBAO, couponId = discountId)
                    }
                    "DISCOUNT_TYPE_RIDE_CARD" ->{
                        payViewModel.requestPay(this, orderId!!,
                            amount = finalCost, payMethod = PayMethod.ZHIFUBAO, rideCardId = discountId)
                    }
                    else ->{
                        payViewModel.requestPay(this, orderId!!,
                            amount = finalCost, payMethod = PayMethod.ZHIFUBAO)
                    }
                }
            } else {
                // With no method selected there is only a toast: no loading and no request.
                ToastUtils.show(this, "请选择支付方式！！！")
            }
        }


    }

    override fun initView() {
        // payOrderLive, objectsLive and payResultLive are all handled the same way: mark the
        // payment finished, hide loading and open HomeActivity. This page itself is closed later,
        // by onResume.
        this.payViewModel.payOrderLive.observe(this, {
            paymentFinished = true
            hideLoading()
            startActivity(intentFor<HomeActivity>())
        })
        this.payViewModel.objectsLive.observe(this, {
            paymentFinished = true
            hideLoading()
            startActivity(intentFor<HomeActivity>())
        })

        // Failure paths reuse payFailedDialog, whose button also closes the page.
        this.payViewModel.payErrorLive.observe(this, {
            hideLoading()
            val dialog = payFailedDialog
            dialog.setTitleText("支付失败")
            dialog.setMessageText(it?.errorMessage)
            dialog.show()
        })

        // Only stores the order info. What happens next is decided when the StatusCode bus event
        // arrives.
        this.payViewModel.wxSuccessLive.observe(this, {
            wxOrderInfo = it
        })

        this.payViewModel.wxErrorLive.observe(this, {
            hideLoading()
            val code = it.code
            // A null code or any code other than 200 is shown as a failure. Exactly 200 is handled
            // like the success observers.
            if (code == null || code != 200) {
                val dialog = payFailedDialog
                dialog.setTitleText("支付失败")
                dialog.setMessageText(it.errorMessage)
                dialog.show()
            } else {
                paymentFinished = true
                startActivity(intentFor<HomeActivity>())
            }
        })

        this.payViewModel.payResultLive.observe(this, {
            paymentFinished = true
            hideLoading()
            startActivity(intentFor<HomeActivity>())
        })

        this.payViewModel.orderErrorLive.observe(this, {
            hideLoading()
            val dialog = payFailedDialog
            dialog.setTitleText("支付失败")
            dialog.setMessageText(it?.errorMessage)
            dialog.show()
            // Unlike payErrorLive, this path also records an analytics event with MobclickAgent.
            MobclickAgent.onEvent(this, "pay_bike_order_show_pay_failed")
        })
    }
    override fun onResume() {
        super.onResume()
        // The observers only start HomeActivity, so the page is closed here once the user returns
        // to it.
        if (paymentFinished){
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the loading dialog whenever the page leaves the foreground, for example while
        // another app is in front.
        hideLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops RxBus deliveries to this page once it is destroyed.
        paymentEvents?.dispose()
    }

    private fun subscribePaymentEvent() {
        // StatusCode events are observed on the main thread because the handler touches the view
        // model and finishes the activity.
        paymentEvents = RxBus.getInstance()
            .toObservable(StatusCode::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it.code) {
                    //支付成功
                    0 -> {
                        // A poll starts only for a stored order that has a non-empty id and
                        // isUserBikeOrder. Every other case in this branch marks the payment
                        // finished and closes the page at once.
                        if (wxOrderInfo != null) {
                            if (!wxOrderInfo!!.id.isNullOrEmpty()) {
                                if (wxOrderInfo!!.isUserBikeOrder) {
                                    payViewModel.pollPayStatus(wxOrderInfo!!.id!!)
                                } else {
                                    paymentFinished = true
                                    finish()
                                }
                            } else {
                                paymentFinished = true
                                finish()
                            }
                        } else {
                            paymentFinished = true
                            finish()
                        }
                    }
                    //支付失败
                    -1, -2 -> {
                        // Only user bike orders react, by showing a toast with the code and
                        // closing the page. With no stored order, or another order type, the event
                        // changes nothing apart from the reset below.
                        if (wxOrderInfo != null) {
                            if (wxOrderInfo!!.isUserBikeOrder) {
                                ToastUtils.show(this, "支付失败[${it.code}]")
                                finish()
                            }
                        }
                    }
                }
                // Cleared after every event, whatever its code, so the next event finds no stored
                // order unless wxSuccessLive has set a new one.
                wxOrderInfo = null
            }
    }

}
