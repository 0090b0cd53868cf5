/*
 * Shows the deposit for one campus and moves it between three states: unpaid, paid, and refund
 * pending. The launch extras give the campus id, the amount and whether the deposit is paid. When
 * it is paid, details come from DepositViewModel, and its observers set the state, the panels and
 * the button label. The single button acts on the current state, and confirming the shared dialog
 * calls the matching view model action. A successful action reloads the details, and previousState
 * lets a failed reload restore the state.
 */
package com.fentera.travelclient.wallet.ui

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.fentera.baselibrary.setInvisible
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.identification.ui.IdentificationActivity
import com.fentera.travelclient.wallet.viewmodel.DepositViewModel
import com.fentera.travelclient.widget.CommonAlertDialog

import kotlinx.android.synthetic.main.activity_deposit.*

import org.jetbrains.anko.startActivity

class DepositActivity : BaseActivity() {

    /**
     * State codes matched by the button handler and by the dialog's confirm branch.
     */
    private val unpaidState = 1//未缴纳
    private val paidState = 2 //已缴纳
    private val refundingState = 3//退款中
    /**
     * Copied from state just before the reload that follows an action, and restored if that reload
     * fails. Until an action succeeds it stays 0, which matches no branch, so a failed first load
     * leaves the button doing nothing.
     */
    private var previousState = 0
    private var state = 0

    private var depositAmount: String? = ""
    private var campusId: String? = null//区域id

    private val walletViewModel by lazy {
        ViewModelProvider(this).get(DepositViewModel::class.java)
    }

    /**
     * One dialog serves both the refund request and its cancellation, because confirm reads state
     * only when tapped. Loading stays visible until a view model observer hides it.
     */
    private val dialog by lazy {
        CommonAlertDialog(this).apply {
            setSingleListener {
                it.cancel()
                showLoading()
                when (state) {
                    paidState -> walletViewModel.applyRefundFromDetails(campusId!!)
                    refundingState -> walletViewModel.cancelRefund()
                }
            }
            setNegativeListener {
                it.cancel()
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_deposit

    override fun initData(savedInstanceState: Bundle?) {
        campusId = intent.getStringExtra("campusId")
        depositAmount = intent.getStringExtra("deposit")
        // A missing extra counts as unpaid.
        val deposited = intent.getBooleanExtra("deposited", false)
        setToolBar(toolbar, tvToolbarTitle, "押金")
        initLoadingDialog()
        setupClickListeners()

        // The unpaid view is built from the extras alone, with no server call.
        if (!deposited) {
            tvDepositStatus.text = getString(R.string.deposit_un)
            state = unpaidState
            setShow(llDeposit, true)
            setShow(llReturningDeposit, false)
            tvDepositStatus.text = getString(R.string.deposit_un)
            tvDeposit.text = depositAmount
            btHandleDeposit.text = getString(R.string.pay)
        } else {
            showLoading()
            walletViewModel.loadDepositDetails()
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so coming back while the flag is set closes the screen.
        if (WalletPendingFlag.pending) finish()
    }



    override fun initView() {
        with(walletViewModel) {
            depositDetails.observe(this@DepositActivity, Observer {
                // Only status 0 counts as a pending refund; null details or any other status are
                // treated as paid.
                if (it != null && it.status == 0) {
                    if (campusId == it.campus) {
                        state = refundingState
                        setShow(llDeposit, false)
                        setShow(llReturningDeposit, true)
                        btHandleDeposit.text = getString(R.string.deposit_cancel_return)
                    } else {
                        showAlertDialog(
                            "温馨提示",
                            "您有其他区域正在退押金，无法操作此区域",
                            null,
                            true
                        )
                        llDeposit.setInvisible(true)
                        btHandleDeposit.setInvisible(true)
                    }
                } else {
                    state = paidState
                    setShow(llDeposit, true)
                    setShow(llReturningDeposit, false)
                    tvDepositStatus.text = getString(R.string.deposit_my)
                    tvDeposit.text = depositAmount
                    btHandleDeposit.text = getString(R.string.deposit_return)
                }
                hideLoading()
            })

            depositDetailsError.observe(this@DepositActivity, Observer {
                // Rolls back to the state saved before the reload, so a failed refresh keeps the
                // earlier button meaning.
                state = previousState
                hideLoading()
                showAlertDialog(null, it.errorMessage, it.code, true)
            })

            depositActionResult.observe(this@DepositActivity, Observer {
                // Reloads the details so the button and panels are worked out again from the
                // server's answer after an action; a failed reload keeps the state as it was.
                previousState = state
                walletViewModel.loadDepositDetails()
            })

            // A failed action leaves state unchanged, so the same dialog can be tried again.
            depositActionError.observe(this@DepositActivity, Observer {
                hideLoading()
                showAlertDialog("取消申请退押金失败", it?.errorMessage, it.code)
            })
        }

    }

    private fun setupClickListeners() {
        btHandleDeposit.setOnClickListener {
            when (state) {
                unpaidState -> {
                    // Only the campus of the current session can be paid for.
                    if (UserSession.campusId == campusId)
                        startActivity<IdentificationActivity>()
                    else
                        showAlertDialog("无法缴纳", "只能给当前区域缴纳押金", null)
                }
                paidState -> {
                    dialog.setTitleText("退押金")
                    dialog.setMessageText("申请退押金后账户将冻结\n不能租用车辆")
                    dialog.show()
                }
                refundingState -> {
                    dialog.setTitleText("取消申请")
                    dialog.setMessageText("确定取消申请退押金吗")
                    dialog.show()
                }
            }
        }
    }

}
