/*
 * Shows the bill list, paged by a token from the server rather than by page number. Refresh and
 * the first load request with an empty token, load-more requests with the stored pageToken, and
 * the observers in initView use that token to tell a first page from a later one. pageToken is
 * replaced only when a response carries a non-empty nextPageToken, and a response without one ends
 * load-more. The DepositRecordViewModel type supplies the orderRecord and orderRecordError
 * LiveData.
 */
package com.fentera.travelclient.wallet.ui.record

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.OrderRecordPageData
import com.fentera.travelclient.wallet.ui.record.adapter.OrderRecordAdapter
import com.fentera.travelclient.wallet.viewmodel.DepositRecordViewModel
import com.chad.library.adapter.base.BaseQuickAdapter

class OrderRecordActivity : BaseActivity() {
    private lateinit var viewModel: DepositRecordViewModel
    private lateinit var adapter: OrderRecordAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_order_record
    }

    // An empty token means the first page is being loaded.
    private var pageToken = ""
    override fun initData(bundle: Bundle?) {
        viewModel = ViewModelProviders.of(this)[DepositRecordViewModel::class.java]
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val tvToolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolbar, tvToolbarTitle, "账单明细")
        initLoadingDialog()
        adapter = OrderRecordAdapter()
        findViewById<RecyclerView>(R.id.rvOrderRecord).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter.bindToRecyclerView(findViewById(R.id.rvOrderRecord))
        findViewById<SwipeRefreshLayout>(R.id.rvFresh).setOnRefreshListener {
            // Clearing the token makes the next orderRecord result take the first-page branch and
            // replace the list.
            pageToken = ""
            viewModel.loadOrderRecord(pageToken)
            // The spinner is switched off right after the request is issued; the observer clears
            // it again when the result arrives.
            if (findViewById<SwipeRefreshLayout>(R.id.rvFresh).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.rvFresh).isRefreshing = false
            }
        }
        adapter.disableLoadMoreIfNotFullPage()

        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Fewer than 20 rows means the first page came back short, so paging ends without a
            // request.
            if (adapter.itemCount < 20) {
                adapter.loadMoreEnd()
            } else {
                viewModel.loadOrderRecord(pageToken)
            }
        }, findViewById(R.id.rvOrderRecord))
        showLoading()
        viewModel.loadOrderRecord("")
    }

    override fun initView() {
        viewModel.orderRecord.observe(this, Observer<OrderRecordPageData> {
            if (pageToken.isEmpty()) {
                if (it.data.isNullOrEmpty()) {
                    findViewById<RecyclerView>(R.id.rvOrderRecord).setShow(false)
                    findViewById<LinearLayout>(R.id.llNoOrderRecord).setShow(true)
                } else {
                    findViewById<RecyclerView>(R.id.rvOrderRecord).setShow(true)
                    findViewById<LinearLayout>(R.id.llNoOrderRecord).setShow(false)
                    adapter.setNewData(it.data)
                    // A first page with no next token is also the last one.
                    if (it.nextPageToken.isNullOrEmpty()) adapter.loadMoreEnd()
                }
            } else {
                // A later page without a next token is the last one: its rows are appended and
                // load-more ends. Otherwise load-more completes and can fire again.
                if (it?.nextPageToken.isNullOrEmpty()) {
                    adapter.addData(it.data)
                    adapter.loadMoreEnd()
                } else {
                    adapter.addData(it.data)
                    adapter.loadMoreComplete()
                }
            }

            // Example: a first page with token "t1" sets pageToken to "t1". The next response with
            // "t2" moves it to "t2". A final response with no token leaves it at "t2".
            if (!it?.nextPageToken.isNullOrEmpty()) {
                pageToken = it?.nextPageToken!!
            }
            hideLoading()
            if (findViewById<SwipeRefreshLayout>(R.id.rvFresh).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.rvFresh).isRefreshing = false
            }
        })

        viewModel.orderRecordError.observe(this, Observer {
            // A failure leaves pageToken unchanged, so a retry asks for the same page. An empty
            // token means the first load failed, so a toast is shown instead of a load-more
            // failure.
            if (pageToken.isEmpty()) {
                hideLoading()
                ToastUtils.show(this, it?.errorMessage)
            } else {
                adapter.loadMoreFail()
            }
        })
    }
}
