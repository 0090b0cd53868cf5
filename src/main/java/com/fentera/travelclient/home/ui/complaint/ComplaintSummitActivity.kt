/*
 * Lets the user write a complaint, attach pictures and optionally tie it to a trip, then submit
 * it. A trip can arrive in the launching intent or come back from MyTripActivity, and bindOrder
 * stores its uuid for submission. A picked or captured image is compressed and uploaded through
 * PicUploadViewModel, and each upload result is added to the adapter. Submitting sends the text,
 * orderUuid and the uploaded ossPaths to HomeViewModel; a non-empty returned uuid opens
 * ComplainDetailsActivity and closes this screen. Every async call is preceded by showLoading, and
 * each success or error observer calls hideLoading.
 */
package com.fentera.travelclient.home.ui.complaint

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.ImagePicker
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.constant.RequestCodes
import com.fentera.travelclient.common.data.MyTripData
import com.fentera.travelclient.common.enums.ComplaintType
import com.fentera.travelclient.common.switchmap.PicUploadViewModel
import com.fentera.travelclient.home.ui.adapter.FailurePicAdapter
import com.fentera.travelclient.home.viewmodel.HomeViewModel
import com.fentera.travelclient.mine.ui.MyTripActivity
import com.fentera.travelclient.widget.CommonAlertDialog
import kotlinx.android.synthetic.main.activity_complaint_summit.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.io.File

class ComplaintSummitActivity : BaseActivity() {

    private val uploadPicViewModel by lazy { ViewModelProvider(this).get(PicUploadViewModel::class.java) }
    private val homeViewModel by lazy { ViewModelProvider(this).get(HomeViewModel::class.java) }

    override fun initData(savedInstanceState: Bundle?) {
        // If no trip is passed, orderUuid stays null and the complaint is submitted without an
        // order.
        intent.getSerializableExtra("MyTripData")?.also { bindOrder(it as MyTripData) }

        setToolBar(toolbar, tvToolbarTitle, "")

        initLoadingDialog()

        picListAdapter = FailurePicAdapter(false)
        rvUploadPic.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvUploadPic.adapter = picListAdapter
        ivAddPic.setOnClickListener {
            // The file path is built before the picker opens so a captured photo has a place to
            // land; onActivityResult falls back to this path when the result carries no data URI.
            picPath = getExternalFilesDir(Environment.DIRECTORY_DCIM)
                .toString() + File.separator + System.currentTimeMillis() + ".jpg";
            ImagePicker.pickImage(this, RequestCodes.pickPicture, true, picPath!!)
        }
        picListAdapter.setOnDeleteListener(object : FailurePicAdapter.OnDeleteListener {
            override fun onDelete(itemCount: Int) {
                // Deleting a picture shows the add button again once the count drops below
                // addPicIndex.
                if (itemCount == addPicIndex) {
                    ivAddPic.setShow(false)
                } else {
                    ivAddPic.setShow(true)
                }
            }
        })
        btSummit.setOnClickListener {
            if (etContent.text.isNullOrBlank()) {
                ToastUtils.show(this, "")
                return@setOnClickListener
            }
            showLoading()
            // With no pictures, pics stays null rather than an empty list; otherwise each adapter
            // entry contributes its ossPath in list order.
            var pics: MutableList<String?>? = null
            if (!picListAdapter.pics.isNullOrEmpty()) {
                pics = ArrayList<String?>()
                for (pic in picListAdapter.pics!!) {
                    pics.add(pic.ossPath)
                }
            }
            homeViewModel.submitComplaint(etContent.text.toString(), orderUuid, pics)
        }
        tvComplaintRecord.setOnClickListener {
            startActivity<ComplaintListActivity>()
        }
        tvSwitchOrder.setOnClickListener {
            // Request code 1 is matched by the first branch in onActivityResult, which rebinds the
            // chosen trip.
            startActivityForResult<MyTripActivity>(1, "isSwitchOrder" to true)
        }
    }

    private lateinit var picListAdapter: FailurePicAdapter
    private var picPath: String? = null
    private var orderUuid:String? = null

    /**
     * When the adapter's itemCount equals this value the add button is hidden, e.g. the third
     * upload makes itemCount 3 and ivAddPic disappears.
     */
    private var addPicIndex=3//最后一个添加按钮角标

    override fun initView() {
        // Runs once per finished upload and ends the loading shown in onActivityResult.
        uploadPicViewModel.uploadedPicLiveData.observe(this, Observer {
            picListAdapter.addPic(it!!)
            if (addPicIndex == picListAdapter.itemCount) {
                ivAddPic.setShow(false)
            } else {
                ivAddPic.setShow(true)
            }
            hideLoading()
        })

        // Upload failures show a one-button dialog and still hide the loading, so the spinner from
        // a pick never stays up.
        uploadPicViewModel.errorLiveData.observe(this, Observer {
            CommonAlertDialog(this).apply {
                setMessageText(it?.errorMessage)
                setSingleListener {
                    it.cancel()
                }
                show()
            }
            hideLoading()
        })

        homeViewModel.submitSuccessLiveData.observe(this, Observer {
            hideLoading()
            // A null or empty uuid leaves the user on this screen with only the loading dismissed.
            if (!it.isNullOrEmpty()) {
                startActivity<ComplainDetailsActivity>("uuid" to it)
                finish()
            }
        })

        homeViewModel.errorLiveData.observe(this, Observer {
            ToastUtils.show(this, it.errorMessage)
            hideLoading()
        })
    }

    override fun getLayoutId() = R.layout.activity_complaint_summit

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1 -> {
                    data?.getSerializableExtra("MyTripData")?.also { bindOrder(it as MyTripData) }
                }


                RequestCodes.pickPicture -> {
                    showLoading()
                    // No data URI is treated as a capture, so the prepared picPath is uploaded as
                    // a file path; if it is missing the user gets an error toast instead.
                    if (data?.data == null) {
                        if (picPath.isNullOrEmpty()) {
                            hideLoading()
                            ToastUtils.show(this, R.string.pic_get_error)
                        } else {
                            uploadPicViewModel.compressAndUpload(this, ComplaintType.COMPLAINT, picUri = null, picPath = picPath)
                        }
                    } else {
                        // This local picPath shadows the field and is resolved from the returned
                        // intent; below KitKat a different ImagePicker lookup is used.
                        val picPath: String? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            ImagePicker.getDataPath(this, data)
                        } else {
                            ImagePicker.getFilePath(this, data)
                        }
                        if (picPath.isNullOrEmpty()) {
                            hideLoading()
                            ToastUtils.show(this, R.string.pic_get_error)
                        } else {
                            // A path resolved from the intent is passed as picUri, while the
                            // captured-file case above passes picPath.
                            uploadPicViewModel.compressAndUpload(this, ComplaintType.COMPLAINT, picUri = picPath, picPath = null)
                        }
                    }
                }

            }
        }
    }

    /**
     * Shows the order panel and stores the trip uuid used by the submit button.
     */
    private fun bindOrder(myTripData: MyTripData) {
        llOrder.setShow(true)
        orderUuid = myTripData.uuid
        tvBikeCode.text = "" + myTripData.bikeCode
        tvBikeType.text = myTripData.bikeTypeName
        // Ride duration is returnTime minus startTime, so a trip with a null startTime throws
        // here.
        tvRideTime.text = "" + DateUtils.DurationFormatter.format(myTripData.returnTime - myTripData.startTime!!)
        if (myTripData.pay) {
            tvStartTimeAndStatus.text = DateUtils.format(myTripData.returnTime) + ""
        } else {
            tvStartTimeAndStatus.text = DateUtils.format(myTripData.returnTime) + ""
        }
    }
}
