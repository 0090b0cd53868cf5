/*
 * Shows the user's messages as a list with pull-to-refresh, paged loading and taps that open a
 * detail screen. initData sets up the list, the refresh and load-more callbacks and the tap
 * routing, then shows the loading dialog and requests the first load. initView observes the view
 * model's result and error streams. The shared page counter decides how each result is applied: at
 * 1 it replaces the list and switches between the list and the empty view, and above 1 it is
 * appended. The counter advances only when a non-empty result arrives, so load-more asks for the
 * next page.
 */
package com.fentera.travelclient.mine.ui

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.MyMessageData
import com.fentera.travelclient.common.enums.ReportType
import com.fentera.travelclient.home.ui.complaint.ComplainDetailsActivity
import com.fentera.travelclient.home.viewmodel.MessageViewModel
import com.fentera.travelclient.mine.ui.adapter.MyMessageAdapter

class MyMessageActivity : BaseActivity() {
    private val viewModel by lazy { ViewModelProvider(this)[MessageViewModel::class.java] }
    /**
     * Next page to request. At 1 the observers treat a result as a fresh first page.
     */
    private var page = 1
    private lateinit var messageAdapter: MyMessageAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_my_message
    }

    override fun initData(saveInstanceState: Bundle?) {
        setToolBar(findViewById(R.id.toolbar), findViewById(R.id.tvToolbarTitle), "")
        initLoadingDialog()
        findViewById<RecyclerView>(R.id.rvMyMessage).layoutManager = LinearLayoutManager(this)
        messageAdapter = MyMessageAdapter()
        messageAdapter.bindToRecyclerView(findViewById(R.id.rvMyMessage))
        // 刷新
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Resetting to 1 before the call makes the observer replace the list instead of
            // appending to it.
            page = 1
            viewModel.loadMessages()
        }
        // 加载更多
        messageAdapter.disableLoadMoreIfNotFullPage()
        messageAdapter.setOnLoadMoreListener({
            // With fewer than 20 items the first page was not full, so there is nothing more to
            // fetch: 12 items end load-more without a request.
            if (messageAdapter.itemCount < 20) {
                messageAdapter.loadMoreEnd()
            } else {
                // After the first non-empty page the counter is 2, so this asks for page 2 with 20
                // items per page.
                viewModel.loadMessages(page, 20)
            }
        }, findViewById(R.id.rvMyMessage))
        messageAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.getItem(position) as MyMessageData
            // Taps on messages without showDetail are ignored.
            if (!data.showDetail) {
                return@setOnItemClickListener
            }
            when {
                data.messageType == ReportType.MEMBER_REPORT.name -> {
                    startActivity(Intent(this, MyMessageDetailActivity::class.java).putExtra("topTitle", data.topTitle).putExtra("myMessageType", data.messageType).putExtra("title", data.title).putExtra("uuid", data.uuid))
                }
                data.messageType == ReportType.USER_COMPLAIN.name -> {
                    startActivity(Intent(this, ComplainDetailsActivity::class.java).putExtra("uuid", data.uuid).putExtra("isMessage", true))
                }
                data.messageType == ReportType.USER_REPORT.name -> {
                    // 跳转到我的留言详情页面
                    startActivity(Intent(this, MyMessageDetailActivity::class.java).putExtra("topTitle", data.topTitle).putExtra("myMessageType", data.messageType).putExtra("title", data.title).putExtra("uuid", data.uuid))
                }
            }
        }
        showLoading()
        viewModel.loadMessages()
    }

    override fun initView() {
        viewModel.messageList.observe(this) {
            // 首次默认加载一页，下拉刷新加载一页
            when {
                page == 1 -> {
                    // A non-empty first page moves the counter to 2. An empty one clears the list
                    // and shows the empty view, and the counter stays at 1.
                    if (!it.isNullOrEmpty()) {
                        messageAdapter.setNewData(it)
                        page++
                        findViewById<RecyclerView>(R.id.rvMyMessage).setShow(true)
                        findViewById<LinearLayout>(R.id.llNoMyMessage).setShow(false)
                    } else {
                        messageAdapter.setNewData(null)
                        findViewById<RecyclerView>(R.id.rvMyMessage).setShow(false)
                        findViewById<LinearLayout>(R.id.llNoMyMessage).setShow(true)
                    }
                }
                page > 1 -> {
                    if (!it.isNullOrEmpty()) {
                        messageAdapter.addData(it)
                        messageAdapter.loadMoreComplete()
                        page++
                    } else {
                        // An empty later page marks the end of the list so load-more stops asking.
                        messageAdapter.loadMoreEnd()
                    }
                }
            }
            // This runs after either branch, so both the dialog and the refresh spinner stop.
            hideLoading()
            findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        }
        viewModel.messageError.observe(this) {
            when {
                // A first-page error leaves the current list in place and only stops the
                // indicators and shows the message.
                page == 1 -> {
                    hideLoading()
                    findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    ToastUtils.show(this, it?.errorMessage)
                }
                page > 1 -> {
                    // The counter is unchanged, so a retried load-more asks for the same page
                    // again.
                    messageAdapter.loadMoreFail()
                }
            }
        }
    }
}
