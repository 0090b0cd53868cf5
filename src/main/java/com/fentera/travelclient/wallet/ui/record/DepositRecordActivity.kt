/*
 * Shows the deposit record list, paged by page number in steps of 20. initData wires the list,
 * pull-to-refresh and load-more to viewModel.loadDepositRecords, and initView observes the view
 * model's result and error LiveData. The shared page counter decides how a response is applied: at
 * 1 it replaces the list or shows the empty layout, and above 1 it appends or ends paging. page
 * only advances after a non-empty response, so each request asks for the page not yet received.
 */
package com.fentera.travelclient.wallet.ui.record

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.wallet.ui.record.adapter.DepositRecordAdapter
import com.fentera.travelclient.wallet.viewmodel.DepositRecordViewModel
import com.chad.library.adapter.base.BaseQuickAdapter

class DepositRecordActivity : BaseActivity() {
    private val viewModel: DepositRecordViewModel by lazy {
        ViewModelProvider(this).get(
            DepositRecordViewModel::class.java
        )
    }
    private lateinit var adapter: DepositRecordAdapter
    /**
     * Next page number to request; refresh resets it to 1 and the observer increments it after
     * each non-empty result.
     */
    private var page = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_deposit_record
    }

    override fun initData(bundle: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val tvToolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolbar, tvToolbarTitle, "押金明细")
        initLoadingDialog()
        adapter = DepositRecordAdapter()
        findViewById<RecyclerView>(R.id.rvDepositRecord).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter.bindToRecyclerView(findViewById(R.id.rvDepositRecord))
        findViewById<SwipeRefreshLayout>(R.id.rvFresh).setOnRefreshListener {
            page = 1
            viewModel.loadDepositRecords(page, 20)
            // The spinner is turned off as soon as the request is issued, without waiting for the
            // result.
            if (findViewById<SwipeRefreshLayout>(R.id.rvFresh).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.rvFresh).isRefreshing = false
            }
        }
        adapter.disableLoadMoreIfNotFullPage()

        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // With fewer than 20 rows the first load came back short, so paging ends without
            // another request.
            if (adapter.itemCount < 20) {
                adapter.loadMoreEnd()
            } else {
                viewModel.loadDepositRecords(page, 20)
            }
        }, findViewById(R.id.rvDepositRecord))
        showLoading()
        viewModel.loadDepositRecords(page, 20)
    }

    override fun initView() {
        // Example: a first response with 20 records sets the list and moves page to 2. A following
        // load-more response with 5 appends them and moves page to 3. An empty response after that
        // calls loadMoreEnd and leaves page at 3.
        viewModel.depositRecords.observe(this, Observer {
            if (page == 1) {
                if (!it.isNullOrEmpty()) {
                    adapter.setNewData(it)
                    page++
                    findViewById<RecyclerView>(R.id.rvDepositRecord).setShow(true)
                    findViewById<LinearLayout>(R.id.llNoDepositRecord).setShow(false)
                } else {
                    adapter.clearData()
                    findViewById<RecyclerView>(R.id.rvDepositRecord).setShow(false)
                    findViewById<LinearLayout>(R.id.llNoDepositRecord).setShow(true)
                }
            } else if (page > 1) {
                if (!it.isNullOrEmpty()) {
                    adapter.addData(it!!)
                    adapter.loadMoreComplete()
                    page++
                } else {
                    adapter.loadMoreEnd()
                }
            }
            hideLoading()
            if (findViewById<SwipeRefreshLayout>(R.id.rvFresh).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.rvFresh).isRefreshing = false
            }
        })

        // page is not advanced on failure, so a retry requests the same page; only a first-page
        // error shows a toast.
        viewModel.depositRecordsError.observe(this, Observer {
            if (page == 1) {
                hideLoading()
                ToastUtils.show(this, it?.errorMessage)
            } else if (page > 1) {
                adapter.loadMoreFail()
            }
        })
    }
}
