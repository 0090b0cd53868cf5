/*
 * Shows the detail of one message, using the topTitle, type, title and uuid extras that the list
 * screen passes in. initView reads the type, sets the toolbar and title, and requests the detail
 * by uuid. initListener's observer then fills the pictures, text and creation time. The type read
 * in initView decides where the returned reason is shown. A null detail or an error shows an alert
 * dialog.
 */
package com.fentera.travelclient.mine.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.travelclient.binding.MyMessageDetailBinding
import com.fentera.travelclient.common.base.BaseBindingActivity
import com.fentera.travelclient.common.base.showAlertDialog
import com.fentera.travelclient.common.data.UploadFailurePicData
import com.fentera.travelclient.common.enums.ReportType
import com.fentera.travelclient.home.ui.adapter.FailurePicAdapter
import com.fentera.travelclient.home.viewmodel.MessageViewModel

class MyMessageDetailActivity : BaseBindingActivity<MyMessageDetailBinding>() {
    override fun createBinding() = MyMessageDetailBinding.inflate(layoutInflater)
    private val viewModel by lazy { ViewModelProvider(this)[MessageViewModel::class.java] }

    private val picAdapter: FailurePicAdapter by lazy { FailurePicAdapter(true) }
    private var messageType: String? = null

    override fun initView(saveInstanceState: Bundle?) {
        initLoadingDialog()
        val activityMessageDetailBinding = binding
        setToolBar(
            activityMessageDetailBinding.layoutToolbar.toolbar,
            activityMessageDetailBinding.layoutToolbar.tvToolbarTitle,
            intent.getStringExtra("topTitle") ?: ""
        )
        messageType = intent.getStringExtra("myMessageType")
        // For user reports the title is left empty here. The observer fills it from the response.
        if (messageType != ReportType.USER_REPORT.name) {
            activityMessageDetailBinding.tvTitle.text = intent.getStringExtra("title")
        }
        activityMessageDetailBinding.rvPic.layoutManager = LinearLayoutManager(this)
        activityMessageDetailBinding.rvPic.adapter = picAdapter
        showLoading()
        viewModel.loadMessageDetail(intent.getStringExtra("uuid"))
    }

    override fun initListener() {
        viewModel.messageDetail.observe(this) {
            if (it == null) {
                // A null result shows an alert and leaves the views unfilled.
                showAlertDialog(this, null, "", null, true)
                return@observe
            }
            val activityMessageDetailBinding = binding
            if (!it.picList.isNullOrEmpty()) {
                for (picStr in it.picList) {
                    picAdapter.addPic(UploadFailurePicData(picStr, ""))
                }
            }
            // For user reports the reason becomes the title, and the content is cleared when there
            // are pictures. For other types the reason goes into the content, under the title
            // passed in.
            if (messageType == ReportType.USER_REPORT.name) {
                activityMessageDetailBinding.tvTitle.text = "${it.defaultsReason}"
                if (!it.picList.isNullOrEmpty()) {
                    activityMessageDetailBinding.tvContent.text = ""
                }
            } else {
                activityMessageDetailBinding.tvContent.text = it.defaultsReason
            }
            activityMessageDetailBinding.tvCreateTime.text =
                DateUtils.format(it.createTime)
            hideLoading()
        }
        viewModel.detailError.observe(this) {
            // The alert shows the error's message and code.
            showAlertDialog(this, null, it?.errorMessage, it?.code, true)
            hideLoading()
        }
    }
}
