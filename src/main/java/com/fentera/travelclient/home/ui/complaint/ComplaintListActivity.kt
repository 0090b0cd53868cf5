/*
 * Shows a paged, pull-to-refresh list of complaints. pageIndex decides how the observer treats
 * each result: on page 1 it replaces the list or shows the empty view, and on later pages it
 * appends the items. After each non-empty page pageIndex goes up by one. For example, a first load
 * of 20 items sets pageIndex to 2, load-more then asks for page 2 with size 20, and an empty reply
 * ends paging. Tapping a row opens ComplainDetailsActivity with that complaint's uuid.
 */
package com.fentera.travelclient.home.ui.complaint

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.binding.ComplaintRecordBinding
import com.fentera.travelclient.common.base.BaseBindingActivity
import com.fentera.travelclient.common.data.ComplainListData
import com.fentera.travelclient.home.viewmodel.ComplaintViewModel
import org.jetbrains.anko.internals.AnkoInternals

class ComplaintListActivity : BaseBindingActivity<ComplaintRecordBinding>() {
    /**
     * Page the next result is treated as; 1 means that result replaces the list.
     */
    private var pageIndex = 1

    private val listViewModel by lazy { ViewModelProvider(this).get(ComplaintViewModel::class.java) }

    private lateinit var adapter: ComplaintRecordAdapter

    override fun createBinding(): ComplaintRecordBinding = ComplaintRecordBinding.inflate(layoutInflater)

    override fun initView(savedInstanceState: Bundle?) {
        setToolBar(binding.layoutToolbar.toolbar, binding.layoutToolbar.tvToolbarTitle, "投诉记录")
        initLoadingDialog()

        adapter = ComplaintRecordAdapter()
        binding.rvComplaintRecord.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter.bindToRecyclerView(binding.rvComplaintRecord)
        binding.rvFresh.setOnRefreshListener {
            // The reset must happen before the request so that the observer treats the reply as a
            // fresh first page.
            pageIndex = 1
            listViewModel.loadComplaints()
            // The spinner is cleared right away here, and the list observer clears it again when
            // data arrives.
            if (binding.rvFresh.isRefreshing) binding.rvFresh.isRefreshing = false
        }
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener({
            // fewer items than one page means there is nothing more to load
            if (adapter.itemCount < 20) {
                adapter.loadMoreEnd()
            } else {
                // After a full first page, pageIndex is 2, so this requests page 2 with 20 items
                // per page.
                listViewModel.loadComplaints(pageIndex, 20)
            }
        }, binding.rvComplaintRecord)

        adapter.setOnItemClickListener { adapter, _, position ->
            val complain = adapter.data[position] as ComplainListData
            // Only uuid is passed, so the details screen reads isMessage as false and loads
            // through the complaint view model.
            startActivity(
                AnkoInternals.createIntent(
                    this,
                    ComplainDetailsActivity::class.java,
                    arrayOf("uuid" to complain.uuid)
                )
            )
        }

        showLoading()
        listViewModel.loadComplaints()
    }

    override fun initListener() {
        listViewModel.complaintList.observe(this, Observer {
            // A first-page reply replaces the data; it is never appended to what is already shown.
            if (pageIndex == 1) {
                if (!it.isNullOrEmpty()) {
                    adapter.setNewData(it)
                    pageIndex++
                    binding.rvComplaintRecord.setShow(true)
                    binding.llEmpty.setShow(false)
                } else {
                    // An empty first page clears old rows and shows the empty view instead of the
                    // list.
                    adapter.clearData()
                    binding.rvComplaintRecord.setShow(false)
                    binding.llEmpty.setShow(true)
                }
            } else if (pageIndex > 1) {
                if (!it.isNullOrEmpty()) {
                    adapter.addData(it)
                    adapter.loadMoreComplete()
                    pageIndex++
                } else {
                    // An empty later page stops load-more, and pageIndex is not advanced.
                    adapter.loadMoreEnd()
                }
            }
            hideLoading()
            if (binding.rvFresh.isRefreshing) binding.rvFresh.isRefreshing = false
        })

        listViewModel.listError.observe(this, Observer {
            // A first-page failure shows a toast. A later-page failure marks load-more as failed
            // and leaves pageIndex unchanged, so a retry asks for the same page.
            if (pageIndex == 1) {
                hideLoading()
                ToastUtils.show(this, it?.errorMessage)
            } else if (pageIndex > 1) {
                adapter.loadMoreFail()
            }
        })
    }
}
