/*
 * Shows the wallet: per-campus balances from UserStepViewModel with the current campus first, then
 * ride card info from RideCardViewModel in one of three states. Loading is chained. loadData shows
 * the loading indicator and requests the user. A successful user result requests ride card info.
 * The ride card observers, or a user error, hide the indicator. Rows and entries open recharge,
 * ride card list, order record, deposit and coupon screens. On resume, a set WalletRefreshFlag
 * triggers a reload of the same chain.
 */
package com.fentera.travelclient.wallet.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.binding.ActivityWalletBinding
import com.fentera.travelclient.common.base.BaseBindingActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.common.data.CampusUserDO
import com.fentera.travelclient.common.switchmap.UserStepViewModel
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.wallet.ui.adapter.BalanceListAdapter
import com.fentera.travelclient.wallet.ui.record.OrderRecordActivity
import com.fentera.travelclient.wallet.viewmodel.RideCardViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.startActivity

class WalletActivity : BaseBindingActivity<ActivityWalletBinding>() {

    private lateinit var balanceAdapter: BalanceListAdapter
    /**
     * User balances and ride card info come from two separate ViewModels, both scoped to this
     * activity.
     */
    private val walletViewModel by lazy { ViewModelProvider(this)[UserStepViewModel::class.java] }
    private val cardViewModel by lazy { ViewModelProvider(this)[RideCardViewModel::class.java] }

    override fun createBinding(): ActivityWalletBinding {
        return ActivityWalletBinding.inflate(layoutInflater)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setToolBar(binding.toolbar, binding.tvToolbarTitle, "")
        initLoadingDialog()
        
        binding.rvBalance.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        balanceAdapter = BalanceListAdapter().also { it.bindToRecyclerView(binding.rvBalance) }

        binding.tvCheckCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) { startActivity<RideCardListActivity>() }
        })

        // A child-view click on a balance row logs an analytics event, then opens RechargeActivity
        // with the tapped CampusUserDO under the key "CampusUserDO".
        binding.rvBalance.addOnItemTouchListener(object : OnItemChildClickListener(){
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                MobclickAgent.onEvent(this@WalletActivity,"wallet_click_balance_recharge")

                // The cast relies on the adapter holding the CampusUserDO list built in the
                // userLiveData observer.
                val campusUserDO = adapter?.getItem(position) as CampusUserDO
                startActivity<RechargeActivity>("CampusUserDO" to campusUserDO)
            }

        })

        binding.orderRecord.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity<OrderRecordActivity>()
            }
        })


        binding.depositEntrance.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) { startActivity<DepositListActivity>() }
        })

        binding.couponEntrance.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) { startActivity<CouponActivity>() }
        })

        loadData()
    }

    private fun loadData() {
        // A user result alone does not hide the indicator; it stays until ride card info or an
        // error arrives.
        showLoading()
        walletViewModel.loadUser()
    }

    override fun initListener() {
        walletViewModel.userLiveData.observe(this, {
            val list = it?.campusUserList
            if (!list.isNullOrEmpty()) {
                val newList = arrayListOf<CampusUserDO>()
                for (campusUserDO in list) {
                    // Matching rows are inserted at index 0, and other rows keep their order. For
                    // [A, B, C] with B matching, the result is [B, A, C]. If A and C both match,
                    // the later match ends up first: [C, A, B].
                    if (campusUserDO.campus == UserSession.campusId) {
                        newList.add(0, campusUserDO)
                    } else {
                        newList.add(campusUserDO)
                    }
                }
                balanceAdapter.setNewData(newList)
            } else {
                balanceAdapter.setNewData(null)
                showAlertDialog(this, null, "", null, true)
            }
            
            // Ride card info is requested after every user result, including an empty list, but
            // not after a user error.
            cardViewModel.loadRideCardInfo()
        })
        
        walletViewModel.userErrorLiveData.observe(this, { error ->
            showAlertDialog(this, null, error?.errorMessage, error?.code, true)
            // On a user error, ride card info is never requested, so the loading indicator must be
            // hidden here.
            hideLoading()
        })

        cardViewModel.rideCardInfo.observe(this, { info ->
            setShow(binding.llRideCard, true)
            // A null info means the campus has no ride card, so the check link and the time are
            // hidden. Status "notHeld" shows the link with a promotional line. Any other status
            // shows the card name, phone and date range.
            if (info == null) {
                setShow(binding.tvCheckCard, false)
                binding.tvRideCardExplain.text = "校区暂时没有骑行卡"
                setShow(binding.tvRideCardTime, false)
            } else if (info.status == "notHeld") {
                setShow(binding.tvCheckCard, true)
                binding.tvCheckCard.text = ""
                binding.tvRideCardExplain.text = "买卡骑行更优惠"
                setShow(binding.tvRideCardTime, false)
            } else {
                binding.tvRideCardName.text = info.cardName
                setShow(binding.tvCheckCard, true)
                binding.tvCheckCard.text = ""
                binding.tvRideCardExplain.text = info.userPhone
                setShow(binding.tvRideCardTime, true)
                binding.tvRideCardTime.text = info.dateRange
            }
            hideLoading()
        })

        cardViewModel.rideCardInfoError.observe(this, { error ->
            setShow(binding.llRideCard, false)
            showAlertDialog(this, null, error.errorMessage, error.code, true)
            hideLoading()
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading so the next resume does not reload again.
        // RideCardListActivity, if on top, sees the flag first and finishes, and then this screen
        // resumes and clears it.
        if (WalletRefreshFlag.refreshNeeded) {
            WalletRefreshFlag.refreshNeeded = false
            // Only the user is requested; ride card info follows through the observer chain.
            // showLoading is not called, but the ride card observers still call hideLoading.
            walletViewModel.loadUser()
        }
    }

}
