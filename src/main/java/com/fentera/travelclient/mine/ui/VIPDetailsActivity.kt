/*
 * Shows membership plans and starts payment for the chosen one. The screen reads the membership
 * type and expiry time from the launching intent, then fills a four-column header grid and a
 * three-column plan grid from VipDetailsViewModel. Its observers store vipClass and selectedVip,
 * which the open button reads when it calls PayActivity. On resume, a set VipFlags.needRefresh
 * triggers a user reload, and the result refreshes the expiry display. Views are fetched through a
 * per-activity id cache.
 */
package com.fentera.travelclient.mine.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.common.data.AppVipItemVO
import com.fentera.travelclient.common.switchmap.UserStepViewModel
import com.fentera.travelclient.home.ui.SessionFlags
import com.fentera.travelclient.identification.ui.IdentificationState
import com.fentera.travelclient.mine.ui.adapter.VipDetailsAdapter
import com.fentera.travelclient.mine.ui.adapter.VipDetailsHeadAdapter
import com.fentera.travelclient.mine.viewmodel.VipDetailsViewModel
import com.fentera.travelclient.pay.PayActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

class VIPDetailsActivity : BaseActivity() {
    /**
     * Passed unchanged to PayActivity.startVip; defaults to 0 when the intent has no extra.
     */
    private var vipType = 0
    /**
     * A value of 0 means no active membership, because showVipEndTime treats 0 like null.
     */
    private var vipEndTime: Long = 0
    private val vipViewModel: VipDetailsViewModel by lazy {
        ViewModelProvider(this)[VipDetailsViewModel::class.java]
    }
    private val userViewModel: UserStepViewModel by lazy {
        ViewModelProvider(this)[UserStepViewModel::class.java]
    }
    override fun getLayoutId() = R.layout.activity_vip_details

    private lateinit var headAdapter: VipDetailsHeadAdapter
    private lateinit var vipAdapter: VipDetailsAdapter
    /**
     * Stays null until details arrive with a non-empty plan list or the user taps a plan; the pay
     * button refuses to proceed while it is null.
     */
    private var selectedVip: AppVipItemVO? = null
    /**
     * Joined with the plan package as the pay payload, so it prints as "null" if details never
     * loaded.
     */
    private var vipClass: String? = null
    private var viewCache: HashMap<Int, View?>? = null

    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(findViewCached<Toolbar>(R.id.toolbar),
            findViewCached<TextView>(R.id.tvToolbarTitle), "会员"
        )
        initLoadingDialog()
        initViews()
        // The loading indicator shown here is hidden by every observer in initView, on both
        // success and error.
        showLoading()
        vipViewModel.loadVipDetails()
    }

    private fun initViews() {
        vipType = intent.getIntExtra("vipType", 0)
        vipEndTime = intent.getLongExtra("vipEndTime", 0)
        showVipEndTime(vipEndTime)
        findViewCached<RecyclerView>(R.id.rvHead).layoutManager = GridLayoutManager(this, 4)
        headAdapter = VipDetailsHeadAdapter()
        headAdapter.bindToRecyclerView(findViewCached<RecyclerView>(R.id.rvHead))
        findViewCached<RecyclerView>(R.id.rvVip).layoutManager = GridLayoutManager(this, 3)
        vipAdapter = VipDetailsAdapter()
        vipAdapter.bindToRecyclerView(findViewCached<RecyclerView>(R.id.rvVip))
        findViewCached<RecyclerView>(R.id.rvVip).addOnItemTouchListener(object :
            OnItemChildClickListener() {
            override fun onSimpleItemChildClick(
                adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int
            ) {
                // This cast assumes every item in rvVip is an AppVipItemVO.
                selectedVip = (adapter?.getItem(position)) as AppVipItemVO
                vipAdapter.setSelectedPosition(position)
            }

        })
        findViewCached<Button>(R.id.btOpenVip).setOnClickListener {
            if (selectedVip == null) {
                ToastUtils.show(this, "请选择充值金额")
                return@setOnClickListener
            }
            PayActivity.startVip(
                this, vipType, selectedVip!!.price.toDouble(), "$vipClass,${selectedVip?.vipPricePackage}"
            )
        }
    }

    override fun initView() {
        vipViewModel.vipDetailsLiveData.observe(this) { details ->
            if (details == null) {
                findViewCached<FrameLayout>(R.id.flVipDetails).setShow(false)
                showAlertDialog(this, "温馨提示", "所在区域暂时无法使用", null, true)
                hideLoading()
                return@observe
            }
            findViewCached<FrameLayout>(R.id.flVipDetails).setShow(true)
            vipClass = details.vipClass
            headAdapter.setNewData(details.vipHeader)
            vipAdapter.setNewData(details.vipData)
            findViewCached<TextView>(R.id.tvContent).text = details.content
            // Preselects the first plan so paying works without a tap; an empty list leaves any
            // earlier selection in place.
            if (details.vipData.isNotEmpty()) {
                vipAdapter.setSelectedPosition(0)
                selectedVip = vipAdapter.getItem(0)
            }
            hideLoading()
        }
        vipViewModel.errorLiveData.observe(this) { error ->
            showAlertDialog(this, "温馨提示", error.errorMessage, error.code, true)
            hideLoading()
        }
        userViewModel.userLiveData.observe(this) { user ->
            showVipEndTime(user?.appUserVipVO?.endTime)
            hideLoading()
        }
        userViewModel.userErrorLiveData.observe(this) { error ->
            showAlertDialog(this, "温馨提示", error?.errorMessage, error?.code)
            hideLoading()
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the screen closes as soon as this flag is set.
        if (IdentificationState.agreed) {
            finish()
            return
        }
        if (VipFlags.needRefresh) {
            // Cleared before reloading so the refresh runs once per raising of the flag; home is
            // also marked for reload.
            VipFlags.needRefresh = false
            SessionFlags.reloadHome = true
            showLoading()
            userViewModel.loadUser()
        }
    }

    private fun showVipEndTime(vipEndTime: Long?) {
        // Either null or 0 falls into the else branch, showing the explanation text and the "open"
        // button label.
        if (null != vipEndTime && vipEndTime != 0L) {
            findViewCached<TextView>(R.id.tvVipExplain).setShow(false)
            findViewCached<TextView>(R.id.tvVipEndTime).setShow(true)
            findViewCached<TextView>(R.id.tvVipEndTime).text =
                "到期日：\n${DateUtils.format(vipEndTime)}"
            findViewCached<TextView>(R.id.tvVipStatus).text = "已开通会员"
            findViewCached<Button>(R.id.btOpenVip).text = "续费会员"
        } else {
            findViewCached<TextView>(R.id.tvVipExplain).setShow(true)
            findViewCached<TextView>(R.id.tvVipEndTime).setShow(false)
            findViewCached<TextView>(R.id.tvVipStatus).text = "未开通会员"
            findViewCached<Button>(R.id.btOpenVip).text = "立即开通会员"
        }
    }

    // Looks up views by id once and keeps them for later calls.
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null entry is treated as a miss, so a missing view is looked up again on each
        // call.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        // The cast is unchecked, so asking for the wrong view type fails at the caller's use site.
        return view as T
    }

}
