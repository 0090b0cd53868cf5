/*
 * Screen for reporting a bike fault: the user enters or scans a bike code, picks one or more fault
 * types, writes a description and attaches photos, then submits. FaultReportViewModel loads the
 * fault types and submits the report, while PicUploadViewModel compresses and uploads each chosen
 * photo; both report back through LiveData observed in initView. initData creates the view models,
 * adapters and listeners, then requests the fault types behind a loading dialog. Photo picking
 * round-trips through onActivityResult, which passes either the picked file or the prepared camera
 * path to the upload view model.
 */
package com.fentera.travelclient.home.ui.customer_service

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentera.baselibrary.ImagePicker
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.constant.RequestCodes
import com.fentera.travelclient.common.enums.ComplaintType
import com.fentera.travelclient.common.switchmap.PicUploadViewModel
import com.fentera.travelclient.extractBikeParam
import com.fentera.travelclient.home.ui.adapter.FaultTypeAdapter
import com.fentera.travelclient.home.ui.adapter.FailurePicAdapter
import com.fentera.travelclient.home.viewmodel.FaultReportViewModel
import com.fentera.travelclient.scan.CommScanActivity
import com.fentera.travelclient.widget.CommonAlertDialog
import kotlinx.android.synthetic.main.activity_failure_reporting.*
import java.io.File

class FaultReportingActivity : BaseActivity() {

    private lateinit var viewModel: FaultReportViewModel

    private lateinit var uploadPicViewModel: PicUploadViewModel

    private lateinit var faultTypeAdapter: FaultTypeAdapter

    private lateinit var failurePicListAdapter: FailurePicAdapter

    /**
     * Target file path made before each pick, so a camera capture can still be found when the
     * result carries no data URI.
     */
    private var picPath: String? = null

    /**
     * Limit of attached photos; once the photo adapter holds this many, the add button is hidden.
     */
    private var maxPicCount = 3

    override fun getLayoutId(): Int {
        return R.layout.activity_failure_reporting
    }

    /**
     * initView reads viewModel, uploadPicViewModel and both adapters, so it depends on them being
     * set here first; the loading dialog stays up until the fault types or their error arrive.
     */
    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(FaultReportViewModel::class.java)
        uploadPicViewModel = ViewModelProviders.of(this).get(PicUploadViewModel::class.java)
        setupViews()
        initListeners()
        showLoading()
        viewModel.loadFaultTypes()
    }

    override fun initView() {
        //加载故障类型
        viewModel.faultTypes.observe(this, Observer {
            // A null or empty list still dismisses the loading dialog but leaves the grid empty.
            if (!it.isNullOrEmpty()){
                faultTypeAdapter.addData(it)
            }
            hideLoading()
        })
        // Without fault types the form cannot be filled in, so this dialog's button closes the
        // activity as well as the dialog.
        viewModel.faultTypesError.observe(this, Observer {
            hideLoading()
            val dialog = CommonAlertDialog(this@FaultReportingActivity)
            dialog.setMessageText("${it.errorMessage}")
            dialog.setSingleListener{
                it.cancel()
                finish()
            }
            dialog.show()
        })
        //上传图片成功
        uploadPicViewModel.uploadedPicLiveData.observe(this, Observer {
            // Each uploaded photo is appended, then the add button shows only while the count is
            // below maxPicCount; with the limit of 3, the third upload hides it.
            failurePicListAdapter.addPic(it!!)
            if (maxPicCount == failurePicListAdapter.itemCount) {
                ivAddFailurePic.setShow(false)
            } else {
                ivAddFailurePic.setShow(true)
            }
            hideLoading()
        })
        //上传图片失败
        uploadPicViewModel.errorLiveData.observe(this, Observer {
            // A failed upload leaves the photo list unchanged and only reports the message.
            val dialog = CommonAlertDialog(this)
            dialog.setMessageText(it?.errorMessage)
            dialog.setSingleListener(DismissDialogHandler)
            dialog.show()
            hideLoading()
        })
        viewModel.submitResult.observe(this, Observer {
            // After a successful submit the activity stays open and the form is not cleared.
            val dialog = CommonAlertDialog(this)
            dialog.setTitleText("感谢您的反馈")
            dialog.setMessageText("您上报的内容已提交，后台正在审核中")
            dialog.setSingleListener(DismissDialogHandler)
            dialog.show()
            hideLoading()
        })
        viewModel.submitError.observe(this, Observer {
            hideLoading()
            val dialog = CommonAlertDialog(this)
            dialog.setMessageText(it.errorMessage)
            dialog.setSingleListener(DismissDialogHandler)
            dialog.show()
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled scan or pick, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCodes.scanCode) {
                val result = data?.getStringExtra("RESULT")
                // The raw scan text is reduced to a bike id; only a non-empty id replaces the
                // field, with the cursor moved to its end.
                val bikeId = extractBikeParam(result)
                if (!bikeId.isNullOrEmpty()) {//二维码扫描结果
                    etBikeCode.setText(bikeId)
                    etBikeCode.setSelection(bikeId.length)
                }
            } else if (requestCode == RequestCodes.pickImageCode) {
                showLoading()
                // With no data URI the image is taken to be a camera capture written to picPath,
                // so that path goes in as the last argument; if picPath was never set, the pick is
                // reported as failed.
                if (data?.data == null) {
                    if (picPath.isNullOrEmpty()) {
                        hideLoading()
                        ToastUtils.show(this, R.string.pic_get_error)
                    } else {
                        uploadPicViewModel.compressAndUpload(
                            this,
                            ComplaintType.FAILURE_REPORTING,
                            null,
                            picPath
                        )
                    }
                } else {
                    // A gallery pick resolves its URI to a file path, using getFilePath on KitKat
                    // and later and getDataPath below it.
                    val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        ImagePicker.getFilePath(this, data!!)
                    } else {
                        ImagePicker.getDataPath(this, data!!)
                    }
                    if (path.isNullOrEmpty()) {
                        hideLoading()
                        ToastUtils.show(this, R.string.pic_get_error)
                    } else {
                        uploadPicViewModel.compressAndUpload(
                            this,
                            ComplaintType.FAILURE_REPORTING,
                            path,
                            null
                        )

                    }
                }
            }
        }
    }


    private fun setupViews() {
        setToolBar(toolbar, tvToolbarTitle, "")
        initLoadingDialog()
        faultTypeAdapter = FaultTypeAdapter()
        // Fault types are shown three per row and toggle their selection on tap; the photo strip
        // scrolls horizontally.
        rvFaultType.layoutManager = GridLayoutManager(this, 3)
        faultTypeAdapter.bindToRecyclerView(rvFaultType)

        failurePicListAdapter = FailurePicAdapter(false)
        rvUploadPic.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvUploadPic.adapter = failurePicListAdapter
    }

    private fun initListeners() {
        llScanBikeCode.setOnClickListener {
            CommScanActivity.start(this, RequestCodes.scanCode)
        }

        faultTypeAdapter.setOnItemClickListener { adapter, view, position ->
            faultTypeAdapter.toggleSelect(position)
        }
        ivAddFailurePic.setOnClickListener {
            // A new timestamped jpg path in the app's external DCIM folder is made on every tap,
            // so each capture gets its own file.
            picPath = "${getExternalFilesDir(Environment.DIRECTORY_DCIM)}" + File.separator + "${System.currentTimeMillis()}.jpg"
            ImagePicker.pickImage(
                this@FaultReportingActivity,
                RequestCodes.pickImageCode,
                true,
                picPath!!
            )

        }
        failurePicListAdapter.setOnDeleteListener(object :
            FailurePicAdapter.OnDeleteListener {
            // Mirrors the upload observer: the add button is hidden only when the remaining count
            // equals maxPicCount.
            override fun onDelete(itemCount: Int) {
                if (itemCount == maxPicCount) {
                    ivAddFailurePic.setShow(false)
                } else {
                    ivAddFailurePic.setShow(true)
                }
            }
        })
        btSubmitFailure.setOnClickListener {
            // Bike code, at least one fault type and a description are required; each missing one
            // stops the submit with a toast.
            if (etBikeCode.text.isNullOrEmpty()) {
                ToastUtils.show(this, "")
                return@setOnClickListener
            }
            if (faultTypeAdapter.getSelected().isEmpty()) {
                ToastUtils.show(this, "")
                return@setOnClickListener
            }
            if (etContent.text.isNullOrEmpty()) {
                ToastUtils.show(this, "")
                return@setOnClickListener
            }
            // Selected fault types are sent as their index values.
            val faultTypes = arrayListOf<Int>()
            faultTypeAdapter.getSelected().forEach { type ->
                faultTypes.add(type.index)
            }
            //如果照片为空则不传照片路径
            var paths: ArrayList<String>? = null
            // paths stays null rather than an empty list when no photo is attached; otherwise it
            // holds each photo's uploaded ossPath in list order.
            if (!failurePicListAdapter.pics.isNullOrEmpty()) {
                paths = arrayListOf()
                failurePicListAdapter.pics!!.forEach { pic ->
                    paths.add(pic.ossPath)
                }
            }

            // The loading dialog is hidden again by the submitResult or submitError observer.
            showLoading()
            viewModel.submitFault(
                etBikeCode.text.toString(),
                etContent.text.toString(),
                faultTypes,
                paths
            )
        }

    }


}
