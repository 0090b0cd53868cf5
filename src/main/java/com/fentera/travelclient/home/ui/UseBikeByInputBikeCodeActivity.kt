/*
 * Unlocks a bike from a typed bike code. The finished code goes to BikeViewModel, and the returned
 * details appear in a confirmation dialog. Confirming sends an unlock with the latest location
 * fix, which the MapViewModel observers keep in the latitude, longitude and locationErrorMessage
 * fields. Each request shows the loading dialog, and each result observer hides it. A successful
 * unlock sets the SessionFlags and opens HomeActivity. Failures show alert dialogs, and one error
 * code offers a recharge instead. initData must run before initView, because initView observes the
 * view models that initData assigns.
 */
package com.fentera.travelclient.home.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.amap.api.maps.model.LatLng
import com.common.ui.keyboard.KeyboardUtils
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.UseBikeDetailsData
import com.fentera.travelclient.common.switchmap.BikeViewModel
import com.fentera.travelclient.map.MapViewModel
import com.fentera.travelclient.wallet.ui.RechargeActivity
import com.fentera.travelclient.widget.CommonAlertDialog
import com.fentera.travelclient.widget.UseBikeDialog
import com.fentera.travelclient.widget.code_input_view.InputBikeCodeView

class UseBikeByInputBikeCodeActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_use_bike_by_input_bike_code

    private lateinit var mapViewModel: MapViewModel

    private lateinit var bikeViewModel: BikeViewModel

    private val inputView: InputBikeCodeView by lazy {
        findViewById<InputBikeCodeView>(R.id.inputBikeCodeView)
    }

    /**
     * Confirming checks the location state first. locationErrorMessage becomes null only in the
     * location observer, which sets both coordinates in the same step. So the coordinates are
     * present whenever the unlock branch runs. bikeUuid comes from the bike-details observer that
     * fills this dialog.
     */
    private val bikeInfoDialog: UseBikeDialog by lazy {
        UseBikeDialog(this@UseBikeByInputBikeCodeActivity).apply {
            setOnSureListener(object : UseBikeDialog.OnSureListener {
                override fun onSure(dialog: UseBikeDialog) {
                    if (locationErrorMessage != null) {
                        acknowledgeDialog.setTitleText("")
                        acknowledgeDialog.setMessageText(locationErrorMessage)
                        acknowledgeDialog.show()
                    } else {
                        // The dialog closes before loading starts, so the loading dialog is not
                        // stacked under it while the unlock request runs.
                        dialog.cancel()
                        showLoading()
                        bikeViewModel.unlockBike(bikeUuid!!, latitude!!, longitude!!)
                    }
                }
            })
            setOnCancelListener(object : UseBikeDialog.OnCancelListener {
                override fun onCancel(dialog: UseBikeDialog) {
                    dialog.cancel()
                }
            })
        }
    }

    /**
     * This single shared instance serves every notice. Each caller sets both title and message
     * before showing it, so text from an earlier use does not carry over.
     */
    private val acknowledgeDialog: CommonAlertDialog by lazy {
        CommonAlertDialog(this@UseBikeByInputBikeCodeActivity).apply {
            setSingleButton(
                "我知道了"
            ) {
                it.cancel()
            }
        }
    }

    /**
     * Only the unlock-failure observer shows this dialog, and it sets the message each time. The
     * positive button opens the recharge screen.
     */
    private val rechargeDialog: CommonAlertDialog by lazy {
        CommonAlertDialog(this@UseBikeByInputBikeCodeActivity).apply {
            setPositiveButton("去充值") {
                startActivity(
                    Intent(
                        this@UseBikeByInputBikeCodeActivity,
                        RechargeActivity::class.java
                    )
                )
            }
        }
    }

    private var latitude: Double? = null
    private var longitude: Double? = null
    /**
     * The field starts with an error message rather than null. Confirming before any location fix
     * then shows this message instead of unlocking without coordinates.
     */
    private var locationErrorMessage: String? = "定位失败，请检查定位后重试"
    private var bikeUuid: String? = null


    override fun initData(savedInstanceState: Bundle?) {
        bikeViewModel =
            ViewModelProvider(this@UseBikeByInputBikeCodeActivity).get(BikeViewModel::class.java)

        mapViewModel =
            ViewModelProvider(this@UseBikeByInputBikeCodeActivity).get(MapViewModel::class.java)
        // Starts the location updates that feed locationLiveData and errorLiveData, which initView
        // observes.
        mapViewModel.startLocation(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val tvToolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolbar, tvToolbarTitle, getString(R.string.use_bike))

        // Prepares the loading dialog that showLoading and hideLoading use throughout this screen.
        initLoadingDialog()

        setupInputListener()
    }

    private fun setupInputListener() {
        inputView.requestFocus()
        inputView.setInputCompleteListener(object : InputBikeCodeView.InputBikeCodeListener {
            override fun onCodeComplete(code: String?) {
                // A null or empty code shows a prompt in the shared dialog. The message is
                // cleared, so only the title appears.
                if (code.isNullOrEmpty()) {
                    acknowledgeDialog.setTitleText("请输入车辆编号")
                    acknowledgeDialog.setMessageText(null)
                    acknowledgeDialog.show()
                } else {
                    showLoading()
                    // The code submitted is read from the view's current content, not taken from
                    // the callback argument.
                    bikeViewModel.submitBikeCode(inputView.editContent)
                }
            }

            // Partial input needs no handling; only a completed code triggers a lookup.
            override fun onCodeIncomplete() {
            }
        })
    }

    override fun initView() {
        mapViewModel.locationLiveData.observe(this, Observer<LatLng> {
            latitude = it.latitude
            longitude = it.longitude
            locationErrorMessage = null
        })

        // A location error drops the old coordinates, so a stale fix is never used for an unlock
        // after updates fail.
        mapViewModel.errorLiveData.observe(this, Observer<String> {
            latitude = null
            longitude = null
            locationErrorMessage = it
        })

        bikeViewModel.bikeDetails
            .observe(this@UseBikeByInputBikeCodeActivity, Observer<UseBikeDetailsData?> {
                // The uuid is kept for the unlock request sent from the dialog's confirm button.
                bikeUuid = it?.bikeUuid
                bikeInfoDialog.showBikeInfo(
                    it?.bikeCode,
                    it?.funcOverview.toString(),
                    it?.bikePower.toString(),
                    it?.bikeMileage.toString(),
                    it?.testTime.toString()
                )
                // This ends the loading that started when the code was submitted.
                hideLoading()
            })

        bikeViewModel.bikeFailure
            .observe(this@UseBikeByInputBikeCodeActivity, Observer<ApiException> {
                hideLoading()
                // Each failure builds a new dialog rather than reusing the shared one. Dismissing
                // it clears the typed code so the user can start over.
                val dialog = CommonAlertDialog(this@UseBikeByInputBikeCodeActivity)
                dialog.setMessageText(it?.errorMessage)

                dialog.setSingleListener {
                    it.cancel()
                    inputView.clearCode()
                    // Reopen the keyboard once the cleared input has been laid out again
                    inputView.postDelayed({
                        KeyboardUtils.showKeyboard(inputView.rootEditText)
                    }, 100)
                }
                dialog.show()
            })


        bikeViewModel.unlockSuccess
            .observe(this@UseBikeByInputBikeCodeActivity, Observer<Any?> {
                // Home reloads its data and leaves return mode when it resumes.
                SessionFlags.reloadHome = true
                SessionFlags.leaveReturnMode = true
                startActivity(
                    Intent(
                        this@UseBikeByInputBikeCodeActivity,
                        HomeActivity::class.java
                    )
                )
            })


        bikeViewModel.unlockFailure.observe(this@UseBikeByInputBikeCodeActivity, Observer {
            // Error code -3001 shows the recharge dialog with the server's message. Any other
            // code, or a null value, goes to the shared acknowledgement dialog with an empty
            // title.
            when (it?.code) {
                -3001 -> {
                    rechargeDialog.setMessageText(it.errorMessage)
                    rechargeDialog.show()
                }
                else -> {
                    acknowledgeDialog.setTitleText("")
                    acknowledgeDialog.setMessageText(it?.errorMessage)
                    acknowledgeDialog.show()
                }
            }
            // Runs for both branches, ending the loading that started when the unlock was
            // confirmed.
            hideLoading()
        })

    }

}
