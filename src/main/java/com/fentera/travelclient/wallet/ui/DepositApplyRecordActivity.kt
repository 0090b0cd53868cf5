/*
 * Shows a paged list of deposit application records: page loads go to DepositViewModel, and the
 * results come back through its applyRecords and applyRecordsError LiveData. initData sets up the
 * list and adapter, gets the view model and starts the first load. initView then observes the
 * results, so viewModel must already be assigned by initData or its lateinit access throws.
 * currentPage is the shared state: a refresh resets it to 1, each non-empty result advances it,
 * and the observers read it to choose between replacing and appending.
 */
package com.fentera.travelclient.wallet.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.wallet.ui.adapter.DepositApplyAdapter
import com.fentera.travelclient.wallet.viewmodel.DepositViewModel

class DepositApplyRecordActivity :BaseActivity(){

    private lateinit var viewModel:DepositViewModel

    private lateinit var adapter:DepositApplyAdapter

    /**
     * Next page to request. A value of 1 means the next result replaces the whole list instead of
     * being appended.
     */
    private var currentPage = 1

    override fun getLayoutId() = R.layout.activity_deposit_apply_record

    override fun initData(bundle: Bundle?) {
        setToolBar(findViewById(R.id.toolbar),findViewById(R.id.tvToolbarTitle),"押金申请记录")
        initLoadingDialog()
        findViewById<RecyclerView>(R.id.rvApplyRecord).layoutManager = LinearLayoutManager(this)
        adapter = DepositApplyAdapter().apply {
            bindToRecyclerView(findViewById(R.id.rvApplyRecord))
        }
        viewModel = ViewModelProviders.of(this).get(
            DepositViewModel::class.java
        )
        showLoading()
        viewModel.loadApplyRecords()

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Resetting to 1 makes the next result replace the list. The spinner is also cleared
            // again by both observers.
            currentPage = 1
            viewModel.loadApplyRecords()
            if (findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing){
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            }
        }
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener({
            // fewer items than one page: nothing more to load
            if (adapter.itemCount < 20){
                adapter.loadMoreEnd()
                return@setOnLoadMoreListener
            }
            // For example, after a first page of 20 items currentPage is 2, so page 2 is requested
            // and its items are appended.
            viewModel.loadApplyRecords(currentPage)
        },findViewById(R.id.rvApplyRecord))
    }

    override fun initView() {
        viewModel.applyRecords.observe(this, Observer {
            // For the first page, an empty result shows the no-list layout. Otherwise currentPage
            // advances so that load-more asks for page 2.
            if (currentPage == 1){
                if (it.isNullOrEmpty()){
                    adapter.clearData()
                    findViewById<RecyclerView>(R.id.rvApplyRecord).setShow(false)
                    findViewById<View>(R.id.layoutNoList).setShow(true)
                    findViewById<TextView>(R.id.tvNoList).text = "没有找到结果！"
                }else{
                    adapter.setNewData(it)
                    currentPage++
                    findViewById<RecyclerView>(R.id.rvApplyRecord).setShow(true)
                    findViewById<View>(R.id.layoutNoList).setShow(false)
                }
            }else if(currentPage > 1){
                // On later pages, an empty result stops further load-more requests and leaves
                // currentPage where it is, so no page is skipped.
                if (it.isNullOrEmpty()){
                    adapter.loadMoreEnd()
                }else{
                    adapter.addData(it)
                    adapter.loadMoreComplete()
                    currentPage++
                }
            }
            hideLoading()
            if (findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing){
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            }
        })
        viewModel.applyRecordsError.observe(this, Observer {
            // A failed first page shows the error text in the no-list layout. A failed later page
            // only shows a toast and marks load-more as failed, so that page can be retried.
            if (currentPage == 1){
                findViewById<RecyclerView>(R.id.rvApplyRecord).setShow(false)
                findViewById<View>(R.id.layoutNoList).setShow(true)
                findViewById<TextView>(R.id.tvNoList).text = it.errorMessage
            }else{
                ToastUtils.show(this,it.errorMessage)
                adapter.loadMoreFail()
            }
            if (findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing){
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            }
            hideLoading()
        })
    }

}
