/*
 * Shows a recharge screen where the user picks a preset amount or types a custom one, sees any
 * gift bonus, and starts payment. initData clears the wallet refresh flag, fills the balance panel
 * when a CampusUserDO extra is present, builds the amount grid and custom-amount dialog, then
 * shows loading and asks the view model for the recharge config. The observers registered in
 * initView fill the grid from that config or hide the content on error. Every selection path ends
 * in showAmounts, which sets the pay button text and payAmount, the value the recharge button
 * reads later.
 */
package com.fentera.travelclient.wallet.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.LocalAgreementActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.common.data.CampusUserDO
import com.fentera.travelclient.common.data.RechargeConfigData
import com.fentera.travelclient.home.viewmodel.RechargeConfigViewModel
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.wallet.ui.adapter.RechargeCostAdapter
import com.fentera.travelclient.widget.ChargeMoneyDialog
import java.math.BigDecimal

class RechargeActivity : BaseActivity() {

    /**
     * Formatted text of the chosen amount, null until something is selected; the recharge button
     * parses it back to a Double before paying.
     */
    private var payAmount: String? = null
    private val viewModel by lazy {
        ViewModelProvider(this).get(RechargeConfigViewModel::class.java)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Cleared here so that onResume closes the screen only if the flag is set again after this
        // screen opened.
        WalletRefreshFlag.refreshNeeded = false
        // Without this extra, the balance panel keeps whatever state the layout gives it.
        intent.getSerializableExtra("CampusUserDO")?.run {
            showUserInfo(this as CampusUserDO)
        }

        val toolbarView = findViewById<Toolbar>(R.id.toolbar)
        val titleView = findViewById<TextView>(R.id.tvToolbarTitle)
        //标题
        setToolBar(toolbarView, titleView, getString(R.string.recharge_balance))

        initLoadingDialog()

        setupViews()

        showLoading()
        viewModel.loadRechargeConfig()
    }

    private fun showUserInfo(campusUserDO: CampusUserDO) {
        findViewById<TextView>(R.id.tvRecharge).setShow(false)
        findViewById<View>(R.id.layoutBalance).setShow(true)
        findViewById<TextView>(R.id.tvCampus).text =
            "${campusUserDO.campusName} (当前区域)"
        findViewById<TextView>(R.id.tvTotalBalance).text =
            NumberUtils.instance.formatDecimal(campusUserDO.balance.add(campusUserDO.virtualBalance))
        findViewById<TextView>(R.id.tvDeposit).text =
            "押金 ￥${NumberUtils.instance.formatDecimal(campusUserDO.deposit)}"
        findViewById<TextView>(R.id.tvRepaidBalance).text =
            NumberUtils.instance.formatDecimal(campusUserDO.balance)
        findViewById<TextView>(R.id.tvGiftBalance).text =
            NumberUtils.instance.formatDecimal(campusUserDO.virtualBalance)
    }

    override fun initView() {

        viewModel.rechargeConfig.observe(this) {
            // A null config hides the whole content area instead of showing an empty grid.
            if (it == null) {
                findViewById<LinearLayout>(R.id.llRoot).setShow(false)
            } else {
                costAdapter.setNewData(it.rechargeConfig)
                // The appended entry has both amounts null; the grid's click handler treats
                // exactly that shape as the custom-amount tile.
                if (it.anyAmount) {
                    costAdapter.addData(RechargeConfigData(null, null))
                }
                // Preselects the first entry, if the list holds any.
                it.rechargeConfig.firstOrNull()?.let { first -> showAmounts(first.rechargeAmount, first.giftAmount) }
                if (!it.remark.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.llExplain).setShow(true)
                    findViewById<TextView>(R.id.tvExplain).text = it.remark
                } else {
                    findViewById<LinearLayout>(R.id.llExplain).setShow(false)
                }
                findViewById<LinearLayout>(R.id.llRoot).setShow(true)
            }
            // Runs in both branches, so the showLoading from initData is always undone.
            hideLoading()
        }

        viewModel.rechargeError.observe(this) {
            findViewById<LinearLayout>(R.id.llRoot).setShow(false)
            // The content stays hidden and the error message and code go to an alert; the
            // null-safe calls tolerate a null error object.
            showAlertDialog(this, null, it?.errorMessage, it?.code, true)
            hideLoading()
        }
    }

    private fun setupViews() {
        costAdapter = RechargeCostAdapter()
        costAdapter.setOnItemClickListener { adapter, _, position ->
            val rechargeConfigData = adapter.getItem(position) as RechargeConfigData
            // Any non-null amount marks a preset tile; only an entry with both amounts null opens
            // the custom dialog.
            if (rechargeConfigData.rechargeAmount != null || rechargeConfigData.giftAmount != null) {
                costAdapter.setSelectedPosition(position)
                showAmounts(rechargeConfigData.rechargeAmount, rechargeConfigData.giftAmount)
            } else {
                customChargeMoneyDialog.show()
            }
        }
        findViewById<RecyclerView>(R.id.rvRechargeCost).apply {
            layoutManager = GridLayoutManager(this@RechargeActivity, 3)
            adapter = costAdapter
        }
        customChargeMoneyDialog = ChargeMoneyDialog(this)
        customChargeMoneyDialog.setSureListener(object : ChargeMoneyDialog.OnChargeSureListener {
            override fun onSure(dialog: ChargeMoneyDialog, money: String) {
                // Text that does not parse counts as 0.0 and is rejected, so "0.005" or "abc" show
                // the toast while "5" is accepted; the dialog stays open on rejection because only
                // the accept branch cancels it.
                if (!money.isNullOrEmpty() && (money.toDoubleOrNull() ?: 0.0) >= 0.01) {
                    costAdapter.setCustomCost(money)
                    // Null preset amounts send showAmounts down its custom-amount branch.
                    showAmounts(null, null, BigDecimal(money))
                    dialog.cancel()
                } else {
                    ToastUtils.show(this@RechargeActivity, "充值金额不能少于0.01")
                }
            }
        })
        customChargeMoneyDialog.setCancelListener(CancelListener())

        findViewById<Button>(R.id.btRecharge).setOnClickListener {
            // Blocks payment when nothing has been selected yet or the chosen amount is zero.
            if (payAmount != null && payAmount!!.toDouble() > 0) {
                PayActivity.startRecharge(
                    this,
                    payAmount!!.toDouble()
                )
            } else {
                ToastUtils.show(this, "充值金额需要大于0")
            }
        }

        findViewById<TextView>(R.id.tvPayAgreement).setOnClickListener {
            LocalAgreementActivity.start(this, 3)
        }
    }

    /**
     * Two modes: a non-null chargeCostMoney means a custom amount, otherwise the preset recharge
     * and gift amounts are shown.
     */
    private fun showAmounts(rechargeAmount: BigDecimal?, giftAmount: BigDecimal?, chargeCostMoney: BigDecimal? = null) {
        if (chargeCostMoney != null) {
            // First hides the gift line, then re-shows it only if the custom amount matches a
            // preset.
            updateGiftInfo(chargeCostMoney, null)
            // 自定义充值金额赠送预览 如果等于当前金额则特殊处理
            for (item in costAdapter.data) {
                // compareTo ignores scale, so a custom 50 matches a preset 50.00; with a gift of 5
                // the gift line then shows 55.
                if (item.rechargeAmount?.compareTo(chargeCostMoney) == 0) {
                    updateGiftInfo(item.rechargeAmount, item.giftAmount)
                    break
                }
            }
            findViewById<Button>(R.id.btRecharge).text =
                "支付￥${NumberUtils.instance.formatDecimal(chargeCostMoney)}"
            payAmount = NumberUtils.instance.formatDecimal(chargeCostMoney)
            // Returning here keeps the preset path below from overwriting the button and payAmount
            // with the null rechargeAmount.
            return
        }
        findViewById<Button>(R.id.btRecharge).text =
            "支付￥${NumberUtils.instance.formatDecimal(rechargeAmount)}"
        payAmount = NumberUtils.instance.formatDecimal(rechargeAmount)
        updateGiftInfo(rechargeAmount, giftAmount)
    }

    private fun updateGiftInfo(rechargeAmount: BigDecimal?, giftAmount: BigDecimal?) {
        // The gift line appears only when both amounts exist and the gift is nonzero; compareTo
        // makes 0.00 count as zero too.
        if (rechargeAmount != null && giftAmount != null && giftAmount.compareTo(BigDecimal.ZERO) != 0) {
            findViewById<LinearLayout>(R.id.llGiftExplain).setShow(true)
            // Shows recharge plus gift, e.g. 100 + 10 gives 110.
            findViewById<TextView>(R.id.tvChargeCost).text =
                "${NumberUtils.instance.formatDecimal(rechargeAmount.add(giftAmount))}"
            findViewById<TextView>(R.id.tvGiftCost).text =
                "元，含赠送金额${NumberUtils.instance.formatDecimal(giftAmount)}元"
        } else {
            findViewById<LinearLayout>(R.id.llGiftExplain).setShow(false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge
    }

    /**
     * Both are assigned in setupViews; reading either before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var costAdapter: RechargeCostAdapter
    private lateinit var customChargeMoneyDialog: ChargeMoneyDialog


    /**
     * Cancelling only closes the dialog and leaves the current selection and payAmount unchanged.
     */
    class CancelListener : ChargeMoneyDialog.OnChargeCancelListener {
        override fun onCancel(dialog: ChargeMoneyDialog) {
            dialog.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        // Closes this screen when the flag was set while it was in the background.
        if (WalletRefreshFlag.refreshNeeded) {
            finish()
        }
    }

}
