/*
 * Shows the details of one complaint or message. It reads the "uuid" and "isMessage" extras and
 * asks either the message or the complaint view model to load that record. Both view models
 * deliver a MyMessageDetailData, which the LiveData observers set up in initView pass to
 * bindDetail. If the uuid is missing or the complaint load fails, an alert closes the activity
 * when it is dismissed.
 */
package com.fentera.travelclient.home.ui.complaint

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.MyMessageDetailData
import com.fentera.travelclient.common.data.UploadFailurePicData
import com.fentera.travelclient.home.ui.adapter.FailurePicAdapter
import com.fentera.travelclient.home.viewmodel.ComplaintViewModel
import com.fentera.travelclient.home.viewmodel.MessageViewModel
import com.fentera.travelclient.widget.CommonAlertDialog

class ComplainDetailsActivity : BaseActivity() {
    private lateinit var picAdapter: FailurePicAdapter

    private val complainViewModel by lazy { ViewModelProvider(this).get(ComplaintViewModel::class.java) }
    private val messageViewModel by lazy { ViewModelProvider(this).get(MessageViewModel::class.java) }

    override fun getLayoutId(): Int = R.layout.activity_complain_details

    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(findViewById(R.id.toolbar), findViewById(R.id.tvToolbarTitle), "投诉详情")
        initLoadingDialog()

        // Without a uuid, no load starts and no loading dialog is shown; only the alert that
        // finishes the activity appears.
        val uuid = intent.getStringExtra("uuid")
        val isMessage = intent.getBooleanExtra("isMessage", false)

        if (uuid != null) {
            showLoading()
            // The flag only chooses which view model loads the record. The result comes back
            // through the observers in initView, which also hide the loading dialog.
            if (isMessage) {
                messageViewModel.loadMessageDetail(uuid)
            } else {
                complainViewModel.loadComplainDetail(uuid)
            }
        } else {
            CommonAlertDialog(this).apply {
                setMessageText("查看详情异常")
                setSingleListener {
                    it.cancel()
                    finish()
                }
            }.show()
        }

        findViewById<Button>(R.id.btFinishComplaintHandling).setOnClickListener {
            finish()
        }

        picAdapter = FailurePicAdapter(true)
        // Horizontal strip of images that bindDetail fills from the detail's imgUrls.
        findViewById<RecyclerView>(R.id.rvPic).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvPic).adapter = picAdapter
    }

    override fun initView() {
        // A null detail still dismisses the loading dialog but leaves the views unchanged.
        complainViewModel.complainDetail.observe(this, Observer {
            if (it != null) {
                bindDetail(it)
            }
            hideLoading()
        })

        complainViewModel.detailError.observe(this, Observer {
            // The alert's only button both cancels the dialog and finishes the activity, so a
            // failed load never leaves an empty details screen open.
            CommonAlertDialog(this).apply {
                setMessageText(it.errorMessage)
                setSingleListener { alertDialog ->
                    alertDialog.cancel()
                    finish()
                }
            }.show()
            hideLoading()
        })

        messageViewModel.messageDetail.observe(this, Observer {
            if (it != null) {
                bindDetail(it)
            }
            hideLoading()
        })
    }


    /**
     * Shared by both load paths, because the complaint and message view models both deliver a
     * MyMessageDetailData.
     */
    private fun bindDetail(detail: MyMessageDetailData) {
        // When progress is true, the finished section is shown and the handling section is hidden;
        // when it is false, the reverse.
        if (detail.progress) {
            findViewById<LinearLayout>(R.id.llComplaintHandling).setShow(false)
            findViewById<LinearLayout>(R.id.llComplaintFinish).setShow(true)
        } else {
            findViewById<LinearLayout>(R.id.llComplaintHandling).setShow(true)
            findViewById<LinearLayout>(R.id.llComplaintFinish).setShow(false)

        }

        // Each URL is appended to whatever the adapter already holds, wrapped as an
        // UploadFailurePicData with an empty second field.
        if (!detail.imgUrls.isNullOrEmpty()) {
            detail.imgUrls.forEach {
                picAdapter.addPic(UploadFailurePicData(it, ""))
            }
        }

        findViewById<TextView>(R.id.tvComplaintContent).text = detail.content

        // Both timestamps go through DateUtils.format, the same formatting the complaint list rows
        // use.
        findViewById<TextView>(R.id.tvComplaintTime).text =
            DateUtils.format(detail.createTime)


        findViewById<TextView>(R.id.tvHandleResult).text = detail.handleResult

        findViewById<TextView>(R.id.tvHandleTime).text =
            DateUtils.format(detail.handleTime)

    }
}
