/*
 * Drives a multi-step identification flow on one screen: the user picks a campus from a list
 * loaded by location, submits real-name details (an ID card number, or a passport number plus two
 * uploaded photos), then pays or skips a deposit. Each button press calls a view model. The
 * observers in initView react to the LiveData results and move the flow on through showStepView,
 * which records the step, toggles the panels and hands step 4 to FinishIdentificationActivity. The
 * server-reported step from checkIdentificationStep decides where the screen starts, and it is
 * asked again after a real-name submission. Mutable fields (step, deposit, picIndex, tempPicPath,
 * picUrls) carry state between click handlers, activity results and observers.
 */
package com.fentera.travelclient.identification.ui

import android.app.Activity
import android.graphics.BitmapFactory
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.fentera.baselibrary.ImagePicker
import com.fentera.baselibrary.bus.ImageUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.isShow
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.constant.RequestCodes
import com.fentera.travelclient.common.data.CampusData
import com.fentera.travelclient.common.enums.ComplaintType
import com.fentera.travelclient.common.switchmap.CampusDepositViewModel
import com.fentera.travelclient.common.switchmap.PicUploadViewModel
import com.fentera.travelclient.common.switchmap.UserStepViewModel
import com.fentera.travelclient.identification.IdentificationStep
import com.fentera.travelclient.identification.viewmodel.IdentificationViewModel
import com.fentera.travelclient.map.MapViewModel
import com.fentera.travelclient.mine.ui.VIPDetailsActivity
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.wallet.ui.WalletPendingFlag
import com.fentera.travelclient.widget.CommonAlertDialog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_identification.*
import org.jetbrains.anko.intentFor
import java.io.File

/**
 * 注册步骤
 */
class IdentificationActivity : BaseActivity() {

    /**
     * All five view models are created lazily on first access and scoped to this activity by
     * ViewModelProvider, so every access returns the same instance whose LiveData the observers in
     * initView watch.
     */
    private val identificationViewModel by lazy {
        ViewModelProvider(this).get(IdentificationViewModel::class.java)
    }

    private val profileViewModel by lazy {
        ViewModelProvider(this).get(UserStepViewModel::class.java)
    }

    private val mapViewModel by lazy {
        ViewModelProvider(this).get(MapViewModel::class.java)
    }

    private val payViewModel by lazy {
        ViewModelProvider(this).get(CampusDepositViewModel::class.java)
    }

    private val uploadViewModel by lazy {
        ViewModelProvider(this).get(PicUploadViewModel::class.java)
    }

    //选中的校区ID
    private var selectedCampusUuid: String? = null

    //0:身份证  1:护照
    private var idType: Int = 0
    /**
     * Photo slot (0 or 1) that the current pick and upload belong to; the photo click listeners
     * set it and the upload observer reads it to place the result.
     */
    private var picIndex: Int = 0

    /**
     * Output path generated for each pick; onActivityResult uploads this file when the result
     * intent carries no data URI.
     */
    private var tempPicPath: String? = null;

    /**
     * Deposit amount from the step check or from payViewModel; null means not known yet, and 0.0
     * means the deposit stage is skipped.
     */
    private var deposit: Double? = null

    /**
     * Current stage; only showStepView writes it, and the Next button and observers read it to
     * decide what a result means.
     */
    private var step: Int = IdentificationStep.SELECT_CAMPUS

    /**
     * Remote paths of the two passport photos, indexed like picIndex; an empty entry means that
     * photo is still missing, which blocks passport submission.
     */
    private val picUrls = mutableListOf("", "")

    /**
     * One dialog shared by the profile and location error observers; its negative button closes
     * the screen, and each observer sets its own retry action on the positive button before
     * showing it.
     */
    private val retryDialog: CommonAlertDialog by lazy {
        val commonAlertDialog = CommonAlertDialog(this)
        commonAlertDialog.setNegativeButton("") { dialog ->
            dialog.cancel()
            finish()
        }
        commonAlertDialog
    }

    private val campusAdapter: SelectCampusAdapter by lazy {
        SelectCampusAdapter()
    }

    /**
     * Sets up the toolbar, loading dialog, campus list and listeners, then asks the server which
     * step the user is on; the stepLiveData observer hides the loading and shows the matching
     * panel.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(toolbar, tvToolbarTitle)
        initLoadingDialog()

        rvCampus.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        campusAdapter.bindToRecyclerView(rvCampus)

        bindClickListeners()

        showLoading()
        profileViewModel.checkIdentificationStep()
    }

    override fun getLayoutId(): Int = R.layout.activity_identification

    override fun onResume() {
        super.onResume()

        // agreed is a one-shot flag checked on every resume; it is cleared first so a later resume
        // does not repeat the jump, and the wallet is marked pending before moving to the finish
        // step.
        if (IdentificationState.agreed) {
            IdentificationState.agreed = false
            WalletPendingFlag.pending = true
            //跳至认证完成页面
            showStepView(4)
        }
    }

    /**
     * While the pay-deposit panel is visible, the up button goes back to the deposit-way panel
     * instead of leaving; otherwise it acts as a normal back press. Both cases return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                if (llPayDeposit != null && llPayDeposit.isShow()) {
                    llIdDepositWay?.setShow(true)
                    llCampus2RealName.setShow(false)
                    llIdSelectCampus?.setShow(false)
                    llIdRealName?.setShow(false)
                    llPayDeposit.setShow(false)
                } else {
                    onBackPressed()
                }
                false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Wires all user input. The Next button branches on step, and most actions only show loading
     * and start a request, leaving progress to the observers in initView.
     */
    private fun bindClickListeners() {
        btNext.setOnClickListener {
            if (step == IdentificationStep.SELECT_CAMPUS) {
                // selectedCampusUuid is set only by tapping a campus row, so a campus must be
                // chosen before the request is sent.
                if (selectedCampusUuid.isNullOrEmpty()) {
                    ToastUtils.show(this@IdentificationActivity, R.string.confirm_campus_error)
                } else {
                    showLoading()
                    identificationViewModel.selectCampus(selectedCampusUuid!!)
                }
            } else if (step == IdentificationStep.REAL_NAME) {
                if (etIdName.text.isNullOrEmpty()) {
                    ToastUtils.show(
                        this@IdentificationActivity,
                        getString(R.string.confirm_id_name_error)
                    )
                    return@setOnClickListener
                }
                if (etIdNum.text.isNullOrEmpty()) {
                    ToastUtils.show(this@IdentificationActivity, getString(R.string.confirm_id_num_error))
                    return@setOnClickListener
                }

                // An ID card submits only number and name; a passport also needs both photos
                // uploaded first, so any empty entry in picUrls stops it with a toast.
                if (idType == 0) {
                    showLoading()
                    identificationViewModel.submitIdCard(etIdNum.text.toString(), etIdName.text.toString())
                } else {
                    if (picUrls.contains("")) {
                        ToastUtils.showLong(this@IdentificationActivity, R.string.pic_select_error)
                        return@setOnClickListener
                    }
                    showLoading()
                    identificationViewModel.submitPassport(picUrls[0], picUrls[1], etIdNum.text.toString(), etIdName.text.toString())
                }
            } else if (step == IdentificationStep.DEPOSIT) {
                // A null deposit means no amount was supplied for this step; the dialog's button
                // closes the screen.
                if (deposit == null) {
                    val dialog = CommonAlertDialog(this)
                    dialog.setSingleButton("") { dialog ->
                        dialog.cancel()
                        finish()
                    }
                    dialog.show()
                    return@setOnClickListener
                }

                // A zero deposit skips payment and goes straight to the finish step.
                if (deposit == 0.0) {
                    //直接跳过充值环节
                    showStepView(4)
                    return@setOnClickListener
                }

                // PayActivity opens with the deposit amount when either payment checkbox is
                // checked; with neither checked a toast is shown and nothing starts.
                if (cbWeChatPay.isChecked) {
                    PayActivity.startDeposit(this, deposit!!)
                } else if (cbAliPay.isChecked) {
                    PayActivity.startDeposit(this, deposit!!)
                } else {
                    ToastUtils.show(this, "")
                    return@setOnClickListener
                }
            }
        }

        rvCampus.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // Unchecks every other row so only one campus stays selected, then takes the
                // tapped row's uuid from the adapter's data list.
                campusAdapter.clearCheckedExcept(position)
                val items: MutableList<CampusData> =
                    adapter?.data as MutableList<CampusData>
                selectedCampusUuid = items[position].uuid
            }
        })

        // The two ID-type checkboxes act as a radio pair: checking one unchecks the other, sets
        // idType and shows the photo upload area only for the passport.
        cbIdCard.setOnCheckedChangeListener { _, b ->
            if (b) {
                cbPassport.isChecked = false
                idType = 0
                rlIdUploadPic.setShow(false)
                tvIdNumType.text = ""
                etIdNum.hint = getString(R.string.confirm_hint_id_card_num)
            }
        }

        cbPassport.setOnCheckedChangeListener { _, b ->
            if (b) {
                cbIdCard.isChecked = false
                idType = 1
                rlIdUploadPic.setShow(true)
                tvIdNumType.text = ""
                etIdNum.hint = getString(R.string.confirm_hint_pass_port_num)
            }
        }

        // The keyboard Go action submits directly only for ID cards, checking name and number like
        // the Next button; for passports it is consumed without submitting. It returns true for Go
        // and false for any other action so those keep their default handling.
        etIdNum.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                if (idType == 0) {
                    if (etIdName.text.isNullOrEmpty()) {
                        ToastUtils.show(this@IdentificationActivity, getString(R.string.confirm_id_name_error))
                        return@setOnEditorActionListener true
                    }

                    if (etIdNum.text.isNullOrEmpty()) {
                        ToastUtils.show(this@IdentificationActivity, getString(R.string.confirm_id_num_error))
                        return@setOnEditorActionListener true
                    }

                    if (idType == 0) {
                        showLoading()
                        identificationViewModel.submitIdCard(etIdNum.text.toString(), etIdName.text.toString())
                    }
                }
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }

        etIdNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Removes spaces as they are typed by splitting on spaces and joining the pieces, so
            // "12 34" becomes "1234". setText fires this watcher again, but the new text has no
            // space, so the second call does nothing. The cursor is then put at start, the edit
            // offset in the old text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().contains(" ")) {
                    var str = ""
                    val sList = s.toString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()//去除空格
                    for (aSList in sList) {
                        str += aSList
                    }
                    etIdNum.setText(str)
                    etIdNum.setSelection(start)
                }
            }

        })

        // Builds a timestamped .jpg path in the app's external DCIM folder for a camera capture,
        // launches the picker, and marks the result for slot 0.
        ivAddIdPic1.setOnClickListener {
            tempPicPath = this.getExternalFilesDir(Environment.DIRECTORY_DCIM)
                .toString() + File.separator + System.currentTimeMillis() + ".jpg"
            ImagePicker.pickImage(this@IdentificationActivity, RequestCodes.SELECT_PIC, true, tempPicPath!!)
            picIndex = 0
        }

        // Same as the first photo but marks the result for slot 1.
        ivAddIdPic2.setOnClickListener {
            tempPicPath = this.getExternalFilesDir(Environment.DIRECTORY_DCIM)
                .toString() + File.separator + System.currentTimeMillis() + ".jpg"
            ImagePicker.pickImage(this@IdentificationActivity, RequestCodes.SELECT_PIC, true, tempPicPath!!)
            picIndex = 1
        }

        tvBuyVip.setOnClickListener {
            MobclickAgent.onEvent(this,"check_vip")

            startActivity(intentFor<VIPDetailsActivity>())
        }

        // Asks the server for the deposit amount; the depositLiveData observer then either
        // finishes or opens PayActivity.
        tvPayDeposit.setOnClickListener {
            showLoading()
            payViewModel.loadDeposit()
        }

        // The payment checkboxes form a radio pair the same way the ID-type boxes do.
        cbWeChatPay.setOnCheckedChangeListener { _, b ->
            if (b) cbAliPay.isChecked = false
        }

        cbAliPay.setOnCheckedChangeListener { _, b ->
            if (b) cbWeChatPay.isChecked = false
        }
    }

    /**
     * Registers the observers that turn view model results into step changes, dialogs or retries.
     */
    override fun initView() {
        // The same user result means different things per step: after a campus choice it advances
        // to real name, after real name it asks the server for the next step, and during the
        // deposit step it goes to the finish step.
        identificationViewModel.userLiveData.observe(this, Observer {
            hideLoading()
            if (step == IdentificationStep.SELECT_CAMPUS) {
                //校区已选定，跳转到实名认证
                showStepView(IdentificationStep.REAL_NAME)
            } else if (step == IdentificationStep.REAL_NAME) {
                showLoading()
                profileViewModel.checkIdentificationStep()
            } else if (step == IdentificationStep.DEPOSIT) {
                //跳至认证完成页面
                showStepView(4)
            }
        })
        identificationViewModel.errorLiveData.observe(this, Observer {
            hideLoading()
            val errorDialog = CommonAlertDialog(this@IdentificationActivity)
            errorDialog.setMessageText(it?.errorMessage)
            errorDialog.setSingleButton("") { dialog ->
                dialog.cancel()
            }
            errorDialog.show()
        })
        // The server's step decides which panel appears; deposit is stored first so the deposit
        // panel can show the amount. A null result only hides the loading.
        profileViewModel.stepLiveData.observe(this, Observer {
            if (it != null) {
                deposit = it.deposit
                showStepView(it.step)
            }
            hideLoading()
        })
        // A failed step check offers a retry of checkIdentificationStep through retryDialog's
        // positive button, or closing the screen through its negative button.
        profileViewModel.errorLiveData.observe(this, Observer {
            hideLoading()
            val errorDialog = retryDialog
            errorDialog.setPositiveButton("") { dialog ->
                dialog.cancel()
                showLoading()
                profileViewModel.checkIdentificationStep()
            }
            errorDialog.setMessageText(it?.errorMessage)
            errorDialog.show()
        })

        // The first location fix stops updates and loads nearby campuses for its coordinates;
        // showStepView starts location for the campus step.
        mapViewModel.locationLiveData.observe(this, Observer {
            mapViewModel.stopLocation()
            payViewModel.loadCampusList(it.latitude, it.longitude)
        })
        mapViewModel.errorLiveData.observe(this, Observer {
            mapViewModel.stopLocation()
            val dialog = retryDialog
            dialog.setMessageText(it)
            dialog.setPositiveButton("") { dialog ->
                dialog.cancel()
                showLoading()
                mapViewModel.startLocation(this)
            }
            dialog.show()
        })
        // A null or empty campus list gets a dialog whose button closes the screen; otherwise the
        // list is shown in the adapter.
        payViewModel.campusLiveData.observe(this, Observer {
            if (it.isNullOrEmpty()) {
                val dialog = CommonAlertDialog(this)
                dialog.setTitle("")
                dialog.setMessageText("未获取到周边车辆\n该地区尚未开通运营")
                dialog.setSingleListener { dialog ->
                    dialog.cancel()
                    finish()
                }
                dialog.show()
            } else {
                campusAdapter.setNewData(it)
            }
            hideLoading()
        })
        // If loading campuses fails, the user can close the screen or retry location, which leads
        // back to loadCampusList.
        payViewModel.campusErrorLiveData.observe(this, Observer {
            hideLoading()
            val dialog = CommonAlertDialog(this)
            dialog.setMessageText(it.errorMessage)
            dialog.setNegativeButton("") { dialog ->
                dialog.cancel()
                finish()
            }
            dialog.setPositiveButton("") { dialog ->
                dialog.cancel()
                showLoading()
                mapViewModel.startLocation(this)
            }
            dialog.show()
        })
        // Null results are ignored. The remote path goes into the slot chosen by picIndex, and the
        // local file is shown in the matching image view.
        uploadViewModel.uploadedPicLiveData.observe(this, Observer {
            it ?: return@Observer
            picUrls[picIndex] = it.ossPath
            if (picIndex == 0) {
                ivAddIdPic1.setImageBitmap(BitmapFactory.decodeFile(it.localPath))
                ImageUtils.loadImage(this, it.localPath, ivAddIdPic1)
            } else if (picIndex == 1) {
                ivAddIdPic2.setImageBitmap(BitmapFactory.decodeFile(it.localPath))
                ImageUtils.loadImage(this, it.localPath, ivAddIdPic2)
            }
            hideLoading()
        })
        uploadViewModel.errorLiveData.observe(this, Observer {
            ToastUtils.show(this, it?.errorMessage)
            hideLoading()
        })

        // After a real-name submission succeeds, the server is asked again which step comes next.
        identificationViewModel.submitLiveData.observe(this, Observer {
            if (step == IdentificationStep.REAL_NAME) {
                showLoading()
                profileViewModel.checkIdentificationStep()
            }
        })

        payViewModel.depositLiveData.observe(this, Observer {
           if (it == null){
               hideLoading()
               val dialog = CommonAlertDialog(this)
               dialog.setMessageText("")
               dialog.setSingleListener { it.cancel(); }
               dialog.show()
           }else{
               deposit = it.toDouble()
              if (deposit == null || deposit == 0.0){
                  //押金为0时直接完成认证
                  showStepView(4)
              }else {
                  PayActivity.startDeposit(this,deposit!!)
              }
              hideLoading()
           }
        })
        payViewModel.depositErrorLiveData.observe(this, Observer {
            hideLoading()
            val dialog = CommonAlertDialog(this)
            dialog.setMessageText(it.errorMessage)
            dialog.setSingleListener { dialog->dialog.cancel(); }
            dialog.show()
        })
    }

    //根据条件显示ui
    private fun showStepView(mStep: Int) {
        // step is stored before branching, so a value matching no branch changes no panel but is
        // still recorded. The campus step also starts location, which feeds the campus list; step
        // 4 opens FinishIdentificationActivity and closes this screen.
        this.step = mStep
        if (this.step == IdentificationStep.SELECT_CAMPUS) {
            tvToolbarTitle.text = getString(R.string.confirm_campus_select)
            llCampus2RealName.setShow(true)
            llIdSelectCampus?.setShow(true)
            llIdRealName?.setShow(false)
            llIdDepositWay.setShow(false)
            llPayDeposit.setShow(false)
            mapViewModel.startLocation(this)
        } else if (this.step == IdentificationStep.REAL_NAME) {
            tvToolbarTitle.text = getString(R.string.confirm_way_id)
            llCampus2RealName.setShow(true)
            llIdSelectCampus?.setShow(false)
            llIdRealName?.setShow(true)
            llIdDepositWay.setShow(false)
            llPayDeposit.setShow(false)
        } else if (this.step == IdentificationStep.DEPOSIT) {
            tvToolbarTitle.text = getString(R.string.confirm_deposit)
            // deposit can still be null here, in which case the amount labels keep their previous
            // text.
            if (this.deposit != null) {
                tvDepositMoney.text = this.deposit.toString()
                tvPayDepositCost.text = this.deposit.toString()
            }
            llCampus2RealName.setShow(false)
            llIdSelectCampus?.setShow(false)
            llIdRealName?.setShow(false)
            llIdDepositWay.setShow(true)
            llPayDeposit.setShow(false)
        } else if (this.step == 4) {
            startActivity(intentFor<FinishIdentificationActivity>())
            finish()
        }
    }

    /**
     * Handles a photo picker result for either slot. Loading is shown first and hidden here only
     * on failure; otherwise the upload observers hide it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.SELECT_PIC) {
            showLoading()
            // A result without a data URI is treated as a camera capture written to tempPicPath; a
            // result with a URI has its file path resolved from that URI.
            if (data?.data == null) {
                if (tempPicPath.isNullOrEmpty()) {
                    hideLoading()
                    ToastUtils.showLong(this, R.string.pic_get_error)
                } else {
                    uploadViewModel.compressAndUpload(this, ComplaintType.AUTH, null, tempPicPath)
                }
            } else {
                //API 19 以下使用另一种方式解析路径
                val picPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ImagePicker.getFilePath(this, data)
                } else {
                    ImagePicker.getDataPath(this, data)
                }
                if (picPath.isNullOrEmpty()) {
                    hideLoading()
                    ToastUtils.showLong(this, R.string.pic_get_error)
                } else {
                    uploadViewModel.compressAndUpload(this, ComplaintType.AUTH, picPath, null)
                }
            }
        }
    }

}
