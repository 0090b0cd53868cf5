/*
 * Shows the signed-in user's profile. initData opens a loading dialog and asks UserStepViewModel
 * to load the user. The observers registered in initView then fill in the name, masked phone,
 * masked ID number and campus, or show an alert if loading fails. The change-phone button starts
 * the first step of the phone change flow.
 */
package com.fentera.travelclient.mine.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.common.data.UserData
import com.fentera.travelclient.common.switchmap.UserStepViewModel
import org.jetbrains.anko.intentFor

class PersonalInfoActivity : BaseActivity() {

    /**
     * Results reach this screen only through this view model's userLiveData and userErrorLiveData.
     */
    private val profileViewModel by lazy { ViewModelProvider(this).get(UserStepViewModel::class.java) }
    override fun getLayoutId(): Int = R.layout.activity_personal_info

    override fun initData(savedInstanceState: Bundle?) {
        //初始化toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val tvToolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolbar, tvToolbarTitle, getString(R.string.personal_info_title))
        //初始化loadingDialog
        initLoadingDialog()

        //修改手机
        val btChangePhone = findViewById<Button>(R.id.btChangePhone)
        btChangePhone.setOnClickListener {
            startActivity(intentFor<ChangePhoneFirstStepActivity>())
        }
        // Loading is shown just before the request and is hidden by either observer in initView.
        showLoading()
        profileViewModel.loadUser()
    }

    override fun initView() {
        //观察数据的变化
        profileViewModel.userLiveData.observe(this, Observer<UserData?> { data ->
            //获取用户的姓名
            val tvName = findViewById<TextView>(R.id.tvName)
            // A null user or a missing userDO sets null text, which shows as empty.
            tvName.text = (data?.userDO?.name)
            //隐藏手机号码的中间4位
            val phone = data?.userDO?.phone
            // The characters at indices 3 to 6 are replaced, so an 11-digit number keeps its first
            // 3 and last 4 digits; replaceRange needs the phone to have at least 7 characters.
            if (!phone.isNullOrEmpty()) {
                val tvPhoneNum = findViewById<TextView>(R.id.tvPhoneNum)
                tvPhoneNum.text = (phone.replaceRange(3, 7, "****"))
            }
            //隐藏身份证的中间8位
            val idcard = data?.userDO?.idcard
            // minOf clamps both ends to the length, so short values still work. An 18-character ID
            // keeps its first 6 and last 4 characters, while a 10-character one keeps its first 6
            // followed by eight stars.
            if (!idcard.isNullOrEmpty()) {
                val tvIdNum = findViewById<TextView>(R.id.tvIdNum)
                tvIdNum.text = (idcard.replaceRange(minOf(6, idcard.length), minOf(14, idcard.length), "********"))
            }
            //获取用户校区信息
            val tvCampus = findViewById<TextView>(R.id.tvCampus)
            tvCampus.text = (data?.campusDO?.name)
            // The dialog is hidden only after every field is set, and null data also reaches this
            // line.
            hideLoading()
        })

        //用户数据加载失败隐藏加载圈并弹出提示框
        profileViewModel.userErrorLiveData.observe(this, Observer { errorData: ApiException? ->
            hideLoading()
            // The alert shows the error's message and code; a null error still opens it with null
            // values.
            showAlertDialog(
                this, null, errorData?.errorMessage,
                errorData?.code, true)
        })

    }
}
