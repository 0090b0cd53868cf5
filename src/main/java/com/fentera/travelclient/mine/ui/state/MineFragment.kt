/*
 * Builds the profile tab on BaseFragment's hooks. initView gets the UserStepViewModel and wires
 * the navigation clicks, loadData shows the loading dialog and asks the view model for the user,
 * and initListener renders each result or error, hiding the dialog on both paths. initView must
 * run before the other two because they use the lateinit userViewModel. The latest UserData is
 * kept in a field so the user-info click can pass it on, and Umeng page start and end events stay
 * paired across pause, resume, hide and show.
 */
package com.fentera.travelclient.mine.ui.state

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseFragment
import com.fentera.travelclient.common.data.UserData
import com.fentera.travelclient.common.switchmap.UserStepViewModel
import com.fentera.travelclient.home.ui.EmptyClickListener
import com.fentera.travelclient.mine.ui.MyMessageActivity
import com.fentera.travelclient.mine.ui.MyTripActivity
import com.fentera.travelclient.mine.ui.PersonalInfoActivity
import com.fentera.travelclient.mine.ui.SettingActivity
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.intentFor

/**
 * Profile tab. Shows the masked phone, campus verification state and VIP expiry from
 * UserStepViewModel, and reloads when RefreshFlag is set on resume.
 */
class MineFragment : BaseFragment() {
    private lateinit var userViewModel: UserStepViewModel
    /**
     * Null until the first userLiveData emission, so the user-info click does nothing until then.
     */
    private var userData: UserData? = null

    companion object {
        fun create() = MineFragment()

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView(savedInstanceState: Bundle?) {
        userViewModel = ViewModelProvider(this).get(UserStepViewModel::class.java)

        // activity!! throws if the fragment is not attached when initView runs.
        initLoadingDialog(activity!!)

        requireView().findViewById<ImageView>(R.id.ivSetting).setOnClickListener {
            startActivity(activity?.intentFor<SettingActivity>())
        }

        requireView().findViewById<LinearLayout>(R.id.llUserInfo).setOnClickListener {
            val usrData = userData ?: return@setOnClickListener
            val userDO = usrData.userDO
            val intent = activity?.intentFor<PersonalInfoActivity>(
                "name" to userDO?.name,
                "phone" to userDO?.phone,
                "id" to userDO?.idcard,
                "campus" to usrData.campusDO?.name
            )
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.tvMyMessage).setOnClickListener {
            startActivity(activity?.intentFor<MyMessageActivity>())
        }

        requireView().findViewById<TextView>(R.id.tvMyTrip).setOnClickListener {
            startActivity(activity?.intentFor<MyTripActivity>())
        }

        requireView().findViewById<TextView>(R.id.tvHandleVIP).setOnClickListener(
            EmptyClickListener
        )
    }

    override fun loadData() {
        showLoading()
        userViewModel.loadUser()
    }

    override fun initListener() {

        userViewModel.userLiveData.observe(this, Observer {
            this.userData = it
            val phone = it?.userDO?.phone
            if (!phone.isNullOrEmpty()) {
                // Masks characters 3 to 6, so 13812345678 becomes 138****5678. The phone needs at
                // least 7 characters or replaceRange throws. A null or empty phone leaves the
                // previous text in place.
                requireView().findViewById<TextView>(R.id.tvUserPhone).text =
                    phone.replaceRange(3, 7, "****")
            }

            if (isAuthedOnCampus(it)) {
                requireView().findViewById<TextView>(R.id.tvUserIsIdentification).text =
                    getString(R.string.mine_identification)
            } else {
                requireView().findViewById<TextView>(R.id.tvUserIsIdentification).text =
                    getString(R.string.mine_un_identification)
            }

            // A present VIP record shows its end date and the renew label. Otherwise the date is
            // hidden and the buy label is shown.
            if (it?.appUserVipVO != null) {
                requireView().findViewById<TextView>(R.id.tvVIPEndTime).setShow(true)
                requireView().findViewById<TextView>(R.id.tvVIPEndTime).text =
                    DateUtils.format(
                        it.appUserVipVO.endTime
                    ) + "到期"
                requireView().findViewById<TextView>(R.id.tvHandleVIP).text = "续费"
            } else {
                requireView().findViewById<TextView>(R.id.tvVIPEndTime).setShow(false)
                requireView().findViewById<TextView>(R.id.tvHandleVIP).text = "购买"
            }

            hideLoading()
        })

        userViewModel.userErrorLiveData.observe(this, Observer {
            hideLoading()
            activity?.let { context ->
                ToastUtils.show(context, it?.errorMessage)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("MineFragment")
        // The flag is cleared before reloading, so one request made elsewhere triggers exactly one
        // reload.
        if (RefreshFlag.isNeedRefresh()) {
            RefreshFlag.setNeedRefresh(false)
            loadData()
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("MineFragment")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reports only while resumed. When the fragment is not resumed, onPause and onResume
        // already report the page end and start, and reporting here too would double them.
        if (isResumed) {
            if (hidden) {
                MobclickAgent.onPageEnd("MineFragment")
            } else {
                MobclickAgent.onPageStart("MineFragment")
            }
        }
    }

    /**
     * True only when there is a user record with a non-empty campus and authed set, plus either no
     * campus-user record or one marked deposited. For example, a user who is authed but whose
     * campusUserDO.deposited is false shows as unverified.
     */
    private fun isAuthedOnCampus(user: UserData?) =
        user != null
                && user.userDO != null
                && !user.userDO.campus.isNullOrEmpty()
                && user.userDO.authed
                && (user.campusUserDO == null || user.campusUserDO.deposited)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
