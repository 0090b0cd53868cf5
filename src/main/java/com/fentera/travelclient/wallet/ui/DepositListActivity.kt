/*
 * Shows the user's deposits per area, with deposits for the current area listed first, and lets
 * them act on each one according to its status. DepositViewModel loads the list and handles refund
 * requests. Observers set up in initView apply the results to the adapter or show dialogs. Each
 * request is preceded by showLoading, and the matching observer calls hideLoading. After a refund
 * is applied for or cancelled, the list is reloaded, so the loading dialog stays up until the new
 * list arrives.
 */
package com.fentera.travelclient.wallet.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fentera.baselibrary.bus.ServiceNavigator
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.common.data.DepositListData
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.viewmodel.CustomerPhoneViewModel
import com.fentera.travelclient.identification.ui.IdentificationActivity
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.wallet.ui.adapter.DepositListAdapter
import com.fentera.travelclient.wallet.viewmodel.DepositViewModel
import com.fentera.travelclient.widget.CommonAlertDialog

class DepositListActivity : BaseActivity() {

    private val walletViewModel: DepositViewModel by lazy {
        ViewModelProvider(this).get(DepositViewModel::class.java)
    }

    private val customerPhoneViewModel: CustomerPhoneViewModel by lazy {
        ViewModelProvider(this).get(CustomerPhoneViewModel::class.java)
    }

    /**
     * Built once and reused whenever the loaded list is empty. Its negative button opens
     * IdentificationActivity, and its positive button only closes it.
     */
    private val noticeDialog by lazy {
        CommonAlertDialog(this).apply {
            setNegativeListener {
                it.cancel()
                startActivity(Intent(this@DepositListActivity, IdentificationActivity::class.java))
            }
            setPositiveListener { it.cancel() }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_deposit_list
    }

    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(findViewById<Toolbar>(R.id.toolbar), findViewById<TextView>(R.id.tvToolbarTitle), "押金")
        initLoadingDialog()
        val rvCampus = findViewById<RecyclerView>(R.id.rvCampus)
        rvCampus.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter must be assigned before setupListeners runs, because that method registers
        // the click handler on it, and reading a lateinit field before assignment throws.
        adapter = DepositListAdapter()
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rvCampus))
        setupListeners()
        showLoading()
        // The result is delivered through the depositList or depositListError observers, which
        // also hide the loading dialog.
        walletViewModel.loadDepositList()
    }

    override fun onResume() {
        super.onResume()
        // 标记置位时重新加载押金列表
        if (WalletPendingFlag.pending) {
            // The flag is cleared before reloading, so later resumes do not reload again until
            // something sets it.
            WalletPendingFlag.pending = false
            showLoading()
            walletViewModel.loadDepositList()
        }
    }

    private lateinit var adapter: DepositListAdapter

    override fun initView() {
        walletViewModel.depositList.observe(this, Observer { datas ->
            if (!datas.isNullOrEmpty()) {
                // 当前区域的押金排在最前
                val tempList: MutableList<DepositListData> = mutableListOf()
                // Items for the current area are inserted at index 0, so their order among
                // themselves is reversed. For example, with A, B(current), C, D(current), the list
                // builds as [A], then [B,A], then [B,A,C], and finally [D,B,A,C].
                for (item in datas) {
                    val currentCampusUuid = UserSession.campusId
                    if (item.campusUuid == currentCampusUuid) {
                        tempList.add(0, item)
                    } else {
                        tempList.add(item)
                    }
                }
                adapter.setNewData(tempList)
            } else {
                // A null or empty list is treated as having no area bound. The dialog offers
                // identification through its negative button.
                noticeDialog.setMessageText("必须绑定区域")
                noticeDialog.show()
            }
            // This runs on both branches, so the loading dialog and the swipe-refresh spinner stop
            // whether or not there was data.
            hideLoading()
            findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        })
        walletViewModel.depositListError.observe(this, Observer {
            // Clears any previously shown deposits before reporting the error.
            adapter.setNewData(null)
            showAlertDialog(this, title = null, errorMessage = it.errorMessage, code = it.code, reLogin = true)
            hideLoading()
            findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        })
        walletViewModel.applyRefundResult.observe(this, Observer {
            // The loading dialog shown before the request is not hidden here. The depositList
            // observer hides it once the reload finishes.
            walletViewModel.loadDepositList()
        })
        walletViewModel.applyRefundError.observe(this, Observer {
            showAlertDialog(this, title = "申请退押金失败", errorMessage = it.errorMessage, code = it.code)
            hideLoading()
        })
        walletViewModel.cancelRefundResult.observe(this, Observer {
            walletViewModel.loadDepositList()
        })
        walletViewModel.cancelRefundError.observe(this, Observer {
            showAlertDialog(this, title = "取消申请失败", errorMessage = it.errorMessage, code = it.code)
            hideLoading()
        })
        customerPhoneViewModel.resultData.observe(this, Observer {
            // A null or empty phone number is reported as a failure instead of offering a call.
            if (it.isNullOrEmpty()) {
                CommonAlertDialog(this).apply {
                    setMessageText("获取客服电话失败，请稍后再试")
                    setSingleListener {
                        it.cancel()
                    }
                    show()
                }
            } else {
                CommonAlertDialog(this).apply {
                    setTitleText("电话客服")
                    setMessageText("呼叫客服：" + it)
                    setSingleButton("呼叫", { dialog ->
                        dialog.cancel()
                        // Here `it` is still the phone number from the outer observer, because the
                        // inner lambda names its parameter `dialog`.
                        ServiceNavigator.callPhone(this@DepositListActivity, it)
                    })
                    setCloseButtonVisible(true)
                    show()
                }
            }
            hideLoading()
        })
        customerPhoneViewModel.errorData.observe(this, Observer {
            CommonAlertDialog(this).apply {
                setMessageText(it.errorMessage)
                setSingleListener {
                    it.cancel()
                }
                show()
            }
            hideLoading()
        })
    }

    private fun setupListeners() {
        adapter.setClickHandler {
            // Any status not listed below is ignored.
            when (it.status) {
                "cancel" -> {
                    showLoading()
                    // No area id is passed here, unlike applyRefund, which takes the item's
                    // campusUuid.
                    walletViewModel.cancelRefund()
                }
                "pay" -> {
                    // Paying is allowed only for the item flagged as the current area. Any other
                    // item gets an explanatory dialog instead.
                    if (it.currentCampus) {
                        PayActivity.startDeposit(this, it.campusDeposit)
                    } else {
                        CommonAlertDialog(this).apply {
                            setTitleText("无法缴纳")
                            setMessageText("只能给当前区域缴纳押金")
                            setSingleListener {
                                it.cancel()
                            }
                            show()
                        }
                    }
                }
                "fail" -> {
                    showLoading()
                    customerPhoneViewModel.loadCustomerPhone()
                }
                "apply" -> {
                    showLoading()
                    walletViewModel.applyRefund(it.campusUuid)
                }
            }
        }

        findViewById<TextView>(R.id.tvApplyRecord).setOnClickListener {
            startActivity(
                Intent(this, DepositApplyRecordActivity::class.java)
            )
        }

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // No loading dialog is shown here, because the swipe spinner serves instead. Both list
            // observers stop it.
            walletViewModel.loadDepositList()
        }
    }
}
