/*
 * Runs the payment screen for ride orders, wallet recharge, deposit, ride cards and VIP cards,
 * with the payment kind chosen by the payType extra. initData reads the launch extras and, for
 * order payments, splits the amount between balance and third party and preselects a channel. The
 * pay button then calls PayViewModel. Its LiveData results, plus StatusCode events from RxBus,
 * decide whether to show the success screen, poll the payment status or show an error dialog.
 * pendingPayId is shared between the observers and the bus subscription: it holds a payment id
 * until the bus reports success, and is then polled.
 */
package com.fentera.travelclient.pay

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.bus.Logger
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.baselibrary.bus.RxBus
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.event.StatusCode
import com.fentera.travelclient.common.enums.PayItemType
import com.fentera.travelclient.common.enums.PayMethod
import com.fentera.travelclient.home.ui.CostDetailsReload
import com.fentera.travelclient.home.ui.SessionFlags
import com.fentera.travelclient.identification.ui.IdentificationState
import com.fentera.travelclient.isWeChatInstalled
import com.fentera.travelclient.mine.ui.VipFlags
import com.fentera.travelclient.wallet.ui.WalletPendingFlag
import com.fentera.travelclient.wallet.ui.WalletRefreshFlag
import com.fentera.travelclient.widget.CommonAlertDialog
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivity

/**
 * 支付处理
 */
class PayActivity : BaseActivity() {
    /**
     * 支付类型
     */
    private var payType: PayItemType? = null

    /**
     * 待支付金额
     */
    private var amount = 0.0

    /**
     * 支付结果订阅
     */
    private var subscription: Disposable? = null
    /**
     * Order number for PAYMENT_ORDER payments; it is force-unwrapped on every order pay request,
     * so launches of that kind must supply it.
     */
    private var orderNo: String? = null
    /**
     * Discount kind sent with the order; only "DISCOUNT_TYPE_COUPON" and "DISCOUNT_TYPE_RIDE_CARD"
     * change the request, and any other value, null included, pays without a discount.
     */
    private var discountType: String? = null
    /**
     * Id of the coupon or ride card named by discountType, passed as couponId or rideCardId
     * accordingly.
     */
    private var discountId: String? = null

    /**
     * 支付的金额
     */
    private var balanceAmount = 0.0

    /**
     * 第三方支付的金额
     */
    private var thirdPartyAmount = 0.0

    /**
     * 支付数据
     */
    private var pendingPayId: String? = null

    /**
     * 会员类型
     */
    private var vipType = 0

    /**
     * 额外参数
     */
    private var extraInfo: String? = null

    /**
     * 支付方式
     */
    private var payChannel: PayMethod? = null

    /**
     * Dialog for non-order failures and the missing WeChat notice; its button only closes it,
     * leaving the user on this screen to retry.
     */
    private val tipDialog: CommonAlertDialog by lazy {
        CommonAlertDialog(this@PayActivity).apply {
            setSingleListener {
                it.cancel()
            }
        }
    }
    /**
     * Dialog for order payment failures; closing it sets CostDetailsReload.requested so the cost
     * details are reloaded, then finishes this screen.
     */
    private val errorDialog: CommonAlertDialog by lazy {
        CommonAlertDialog(this@PayActivity).apply {
            setTitleText("")
            setSingleListener {
                it.cancel()
                CostDetailsReload.requested = true
                finish()
            }
        }
    }
    /**
     * Activity-scoped view model, created on first use, which carries out the pay requests and
     * publishes their results through the LiveData observed in initView.
     */
    private val viewModel: PayViewModel by lazy {
        ViewModelProvider(this@PayActivity).get(PayViewModel::class.java)
    }

    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(findViewById<Toolbar>(R.id.toolbar), findViewById<TextView>(R.id.tvToolbarTitle))
        initLoadingDialog()
        // The cast is to a non-null type, so a launch without a PayItemType under this key throws
        // here; every Launcher method puts one.
        payType = intent.getSerializableExtra(IntentKeys.payType) as PayItemType
        amount = intent.getDoubleExtra(IntentKeys.amount, 0.0)

        // The bus subscription starts before any pay request can be made, so no status event from
        // a payment begun on this screen is missed.
        subscribePayResult()
        // Listeners must be bound before the performClick calls below, since checking a radio
        // button is what sets payChannel; with the order swapped, payChannel would stay null and
        // the pay button would only show the choose-a-method toast.
        bindListeners()

        if (PayItemType.PAYMENT_ORDER == payType) {
            orderNo = intent.getStringExtra(IntentKeys.orderNo)
            discountType = intent.getStringExtra(IntentKeys.discountType)
            discountId = intent.getStringExtra(IntentKeys.discountId)

            // These locals shadow the fields; they are the amounts offered at launch, while the
            // fields set below are what will actually be charged.
            val balanceAmount = intent.getDoubleExtra(IntentKeys.balanceAmount, 0.0)
            val thirdPartyAmount = intent.getDoubleExtra(IntentKeys.thirdPartyAmount, 0.0)

            findViewById<TextView>(R.id.tvBalanceExplain).text =
                    "${NumberUtils.instance.formatDouble(balanceAmount)}${NumberUtils.instance.formatDouble(thirdPartyAmount)}"

            findViewById<LinearLayout>(R.id.llBalance).setShow(true)

            when {
                // Balance is preselected when the two offered amounts cover the total. Example:
                // amount 10, balance 6, third party 5 gives 11 ≥ 10; 6 < 10, so the balance part
                // is 6 and the third-party part is 10 − 6 = 4. With balance 12, the balance part
                // is the full 10 and the third-party part is 0.
                balanceAmount + thirdPartyAmount >= amount -> {
                    if (balanceAmount >= amount) {
                        this.balanceAmount = amount
                        this.thirdPartyAmount = 0.0
                    } else {
                        this.balanceAmount = balanceAmount
                        this.thirdPartyAmount = NumberUtils.instance.subtract(amount, this.balanceAmount)
                    }
                    findViewById<AppCompatRadioButton>(R.id.cbBalancePay).performClick()
                }
                else -> {
                    // When the two together fall short of the amount, Alipay is preselected
                    // instead; the pay request for that channel sends amount, not these two
                    // fields.
                    this.balanceAmount = amount
                    this.thirdPartyAmount = 0.0
                    findViewById<AppCompatRadioButton>(R.id.cbAliPay).performClick()
                }
            }
        } else {
            // Non-order payments carry vipType (read by finishWithResultCode) and extraInfo (the
            // card id for ride card and VIP), and hide the balance option so only Alipay or WeChat
            // can be chosen.
            vipType = intent.getIntExtra(IntentKeys.vipType, 0)
            extraInfo = intent.getStringExtra(IntentKeys.extraInfo)
            findViewById<LinearLayout>(R.id.llBalance).setShow(false)
            findViewById<AppCompatRadioButton>(R.id.cbAliPay).performClick()
        }

        findViewById<TextView>(R.id.tvToolbarTitle).text = payType?.label ?: ""
        findViewById<TextView>(R.id.tvCost).text = NumberUtils.instance.formatDouble(amount)
    }

    /**
     * Hides the loading dialog whenever the screen loses focus, for instance while another app
     * handles the payment, so it does not stay visible on return.
     */
    override fun onPause() {
        super.onPause()
        hideLoading()
    }

    private fun bindListeners() {
        // The three buttons are kept mutually exclusive by hand: checking one unchecks the other
        // two and records its channel. Unchecking never clears payChannel; it is simply
        // overwritten by the next check.
        findViewById<AppCompatRadioButton>(R.id.cbBalancePay).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<AppCompatRadioButton>(R.id.cbAliPay).isChecked = false
                findViewById<AppCompatRadioButton>(R.id.cbWeChatPay).isChecked = false
                payChannel = PayMethod.BALANCE
            }
        }
        findViewById<AppCompatRadioButton>(R.id.cbWeChatPay).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<AppCompatRadioButton>(R.id.cbAliPay).isChecked = false
                findViewById<AppCompatRadioButton>(R.id.cbBalancePay).isChecked = false
                payChannel = PayMethod.WEIXIN
            }
        }
        findViewById<AppCompatRadioButton>(R.id.cbAliPay).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<AppCompatRadioButton>(R.id.cbWeChatPay).isChecked = false
                findViewById<AppCompatRadioButton>(R.id.cbBalancePay).isChecked = false
                payChannel = PayMethod.ZHIFUBAO
            }
        }

        findViewById<Button>(R.id.btGoToPay).setOnClickListener {
            // Order payments go through requestPay. The balance channel sends the
            // balance/third-party split, while Alipay and WeChat send the full amount with the
            // chosen method; each may add the discount id.
            if (PayItemType.PAYMENT_ORDER == payType) {
                when (payChannel) {
                    PayMethod.BALANCE -> {
                        showLoading()
                        // Records which channel was used for the order payment as an analytics
                        // event before the request is made.
                        MobclickAgent.onEvent(this@PayActivity, "pay_bike_order_channel", "balance")
                        // An empty or null discountType sends the request without a discount;
                        // unknown values fall to the same call in the inner else.
                        if (discountType.isNullOrEmpty()) {
                            viewModel.requestPay(
                                this@PayActivity,
                                orderNo!!,
                                balanceAmount,
                                thirdPartyAmount
                            )
                        } else
                            when (discountType) {
                                "DISCOUNT_TYPE_COUPON" ->
                                    viewModel.requestPay(
                                        this@PayActivity,
                                        orderNo!!,
                                        balanceAmount,
                                        thirdPartyAmount,
                                        couponId = discountId
                                    )
                                "DISCOUNT_TYPE_RIDE_CARD" ->
                                    viewModel.requestPay(
                                        this@PayActivity,
                                        orderNo!!,
                                        balanceAmount,
                                        thirdPartyAmount,
                                        rideCardId = discountId
                                    )
                                else -> viewModel.requestPay(this@PayActivity, orderNo!!, balanceAmount, thirdPartyAmount)
                            }
                    }
                    PayMethod.ZHIFUBAO -> {
                        showLoading()
                        MobclickAgent.onEvent(this@PayActivity, "pay_bike_order_channel", "")
                        when (discountType) {
                            "DISCOUNT_TYPE_COUPON" ->
                                viewModel.requestPay(
                                    this@PayActivity,
                                    orderNo!!,
                                    amount = amount,
                                    payMethod = PayMethod.ZHIFUBAO,
                                    couponId = discountId
                                )
                            "DISCOUNT_TYPE_RIDE_CARD" ->
                                viewModel.requestPay(
                                    this@PayActivity,
                                    orderNo!!,
                                    amount = amount,
                                    payMethod = PayMethod.ZHIFUBAO,
                                    rideCardId = discountId
                                )
                            // 无优惠或未知优惠类型时不带优惠支付
                            else ->
                                viewModel.requestPay(this@PayActivity, orderNo!!, amount = amount, payMethod = PayMethod.ZHIFUBAO)
                        }
                    }
                    PayMethod.WEIXIN -> {
                        showLoading()
                        MobclickAgent.onEvent(this@PayActivity, "pay_bike_order_channel", "WeChatPay")
                        when (discountType) {
                            "DISCOUNT_TYPE_COUPON" ->
                                viewModel.requestPay(
                                    this@PayActivity,
                                    orderNo!!,
                                    amount = amount,
                                    payMethod = PayMethod.WEIXIN,
                                    couponId = discountId
                                )
                            "DISCOUNT_TYPE_RIDE_CARD" ->
                                viewModel.requestPay(
                                    this@PayActivity,
                                    orderNo!!,
                                    amount = amount,
                                    payMethod = PayMethod.WEIXIN,
                                    rideCardId = discountId
                                )
                            // 无优惠或未知优惠类型时不带优惠支付
                            else ->
                                viewModel.requestPay(this@PayActivity, orderNo!!, amount = amount, payMethod = PayMethod.WEIXIN)
                        }
                    }
                    else -> ToastUtils.show(this@PayActivity, "请选择支付方式")
                }
            } else {
                // Non-order payments (recharge, deposit, ride card, VIP) use startPay with
                // extraInfo; the balance channel is not offered here, so any other channel falls
                // to the toast.
                when (payChannel) {
                    PayMethod.ZHIFUBAO -> {
                        showLoading()
                        viewModel.startPay(
                            this@PayActivity,
                            payType!!,
                            payChannel!!,
                            amount,
                            extraInfo
                        )
                    }
                    PayMethod.WEIXIN -> {
                        // WeChat payment is only started when WeChat is installed; otherwise a
                        // notice is shown and no request is made.
                        if (isWeChatInstalled(this@PayActivity)) {
                            showLoading()
                            viewModel.startPay(
                                this@PayActivity,
                                payType!!,
                                payChannel!!,
                                amount,
                                extraInfo
                            )
                        } else {
                            tipDialog.setMessageText("")
                            tipDialog.show()
                        }
                    }
                    else -> ToastUtils.show(this@PayActivity, "请选择支付方式")
                }
            }
        }
    }

    override fun getLayoutId(): Int  = R.layout.activty_pay

    /**
     * Disposing the bus subscription stops StatusCode events from reaching this screen after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        subscription?.dispose()
    }

    /**
     * 订阅支付结果
     */
    private fun subscribePayResult() {
        // Receives every StatusCode posted on the bus while the screen exists; codes other than 0,
        // -1 and -2 are ignored.
        subscription = RxBus.getInstance().toObservable(StatusCode::class.java)
            .subscribe { statusCode ->
                Logger.instance.logError("")
                when (statusCode.code) {
                    0 -> {
                        // With no stored payment id, success ends the screen and flags the home
                        // page for reload. With one, the id is polled and then cleared so a
                        // repeated event does not poll it again.
                        if (pendingPayId.isNullOrEmpty()) {
                            SessionFlags.reloadHome = true
                            finish()
                        } else {
                            pollPayResult(pendingPayId!!)
                            pendingPayId = null
                        }
                    }
                    -1, -2 -> {
                        // Failure codes use the order error dialog (which closes the screen) for
                        // order payments, and the tip dialog (which does not) otherwise.
                        if (PayItemType.PAYMENT_ORDER == payType) {
                            errorDialog.setMessageText("")
                            errorDialog.show()
                        } else {
                            tipDialog.setMessageText("")
                            tipDialog.show()
                        }
                    }
                }
            }
    }

    override fun initView() {
        // Emitted when the view model reports the order as paid without a third-party step; the
        // screen finishes and opens the success page for the order.
        viewModel.paidDirectlyLive.observe(
            this@PayActivity,
            Observer { payStr ->
                finishWithResultCode()
                startActivity<PaySuccessActivity>("bikeOrderId" to orderNo)
            })
        viewModel.payOrderIdLive.observe(
            this@PayActivity,
            Observer { payId ->
                hideLoading()
                // Balance payments are complete when the id arrives. Alipay ids are polled
                // straight away. Any other channel, in practice WeChat, stores the id and waits
                // for a success StatusCode on the bus before polling.
                when (payChannel) {
                    PayMethod.BALANCE -> {
                        finishWithResultCode()
                        startActivity<PaySuccessActivity>("bikeOrderId" to orderNo)
                        return@Observer
                    }
                    PayMethod.ZHIFUBAO -> {
                        pollPayResult(payId)
                        return@Observer
                    }
                    else -> {
                    }
                }
                pendingPayId = payId
            })
        viewModel.requestPayErrorLive.observe(
            this@PayActivity,
            Observer {
                hideLoading()
                errorDialog.setMessageText(it.errorMessage)
                errorDialog.show()
            })
        // Same routing for ids from startPay: Alipay polls at once and other channels store the id
        // for the bus subscription.
        viewModel.payIdLive.observe(
            this@PayActivity,
            Observer { payId ->
                hideLoading()
                if (payChannel == PayMethod.ZHIFUBAO) {
                    pollPayResult(payId)
                } else {
                    pendingPayId = payId
                }
            })
        viewModel.payIdErrorLive.observe(
            this@PayActivity,
            Observer {
                hideLoading()
                tipDialog.setMessageText(it.errorMessage)
                tipDialog.show()
            })
        // A confirmed payment sets the refresh flags and finishes; only order payments then open
        // the success page, because orderNo exists only for them.
        viewModel.payResultLive.observe(
            this@PayActivity,
            Observer { payResult ->
                ToastUtils.show(this@PayActivity, "")
                finishWithResultCode()
                hideLoading()

                if (PayItemType.PAYMENT_ORDER == payType) {
                    startActivity<PaySuccessActivity>("bikeOrderId" to orderNo)
                }
            })
        // Polling or order failures pick the dialog by payment kind like the bus failure codes,
        // and log a failed-payment analytics event.
        viewModel.orderErrorLive.observe(
            this@PayActivity,
            Observer {
                if (PayItemType.PAYMENT_ORDER == payType) {
                    errorDialog.setMessageText(it.errorMessage)
                    errorDialog.show()
                } else {
                    tipDialog.setMessageText(it?.errorMessage)
                    tipDialog.show()
                }
                hideLoading()
                MobclickAgent.onEvent(this@PayActivity, "pay_bike_order_show_pay_failed")
            })
    }

    /**
     * Sets the flag that other screens read to refresh after a successful payment of each kind,
     * then finishes. For VIP, vipType 0 sets IdentificationState.agreed and any other value sets
     * VipFlags.needRefresh.
     */
    private fun finishWithResultCode() {
        when (payType) {
            PayItemType.RECHARGE ->
                WalletRefreshFlag.refreshNeeded = true
            PayItemType.DEPOSIT -> {
                IdentificationState.agreed = true
                WalletPendingFlag.pending = true
            }
            PayItemType.MONTHLY_CARD ->
                WalletRefreshFlag.refreshNeeded = true
            PayItemType.PAYMENT_ORDER -> SessionFlags.reloadHome = true
            PayItemType.VIP -> if (vipType == 0) {
                IdentificationState.agreed = true
            } else {
                VipFlags.needRefresh = true
            }
            else -> {
            }
        }
        finish()
    }

    private fun pollPayResult(payId: String?) {
        // A null id returns before the loading dialog is shown, so no spinner is left up without a
        // request.
        payId ?: return
        showLoading()
        viewModel.pollPayStatus(payId)
    }

    companion object Launcher {

        /**
         * Launches an order payment. The amounts are nullable here, but initData reads them with a
         * 0.0 default, and orderNo must be non-null for the pay button to send a request.
         */
        fun start(
            activity: Activity,
            orderNo: String?,
            balanceAmount: Double?,
            thirdPartyAmount: Double?,
            amount: Double?,
            discountType: String?,
            discountId: String?
        ) {
            activity.startActivity<PayActivity>(IntentKeys.payType to PayItemType.PAYMENT_ORDER, IntentKeys.amount to amount,
                IntentKeys.orderNo to orderNo, IntentKeys.balanceAmount to balanceAmount, IntentKeys.thirdPartyAmount to thirdPartyAmount,
                IntentKeys.discountType to discountType, IntentKeys.discountId to discountId)
        }

        fun startRecharge(activity: Activity, amount: Double) {
            activity.startActivity<PayActivity>(IntentKeys.payType to PayItemType.RECHARGE, IntentKeys.amount to amount)
        }

        fun startDeposit(activity: Activity, amount: Double) {
            activity.startActivity<PayActivity>(IntentKeys.payType to PayItemType.DEPOSIT, IntentKeys.amount to amount)
        }

        fun startRideCard(activity: Activity, amount: Double, cardId: String) {
            // The ride card id travels as extraInfo, which startPay receives unchanged.
            activity.startActivity<PayActivity>(IntentKeys.payType to PayItemType.MONTHLY_CARD, IntentKeys.amount to amount, IntentKeys.extraInfo to cardId)
        }

        fun startVip(
            activity: Activity,
            cardType: Int,
            amount: Double,
            cardId: String
        ) {
            // cardType travels as vipType; 0 selects the IdentificationState flag in
            // finishWithResultCode, while other values select the VIP refresh flag.
            activity.startActivity<PayActivity>(IntentKeys.payType to PayItemType.VIP, IntentKeys.amount to amount,
                IntentKeys.vipType to cardType, IntentKeys.extraInfo to cardId)
        }
    }
}
