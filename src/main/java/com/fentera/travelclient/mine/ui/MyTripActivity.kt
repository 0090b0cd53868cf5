/*
 * Shows the user's trips as a paged list. initData wires the toolbar, list, pull-to-refresh,
 * load-more and item taps, then requests page 1 with 20 per page, while initView observes the view
 * model's result and error streams. pageNumber is the shared cursor: requests read it and only the
 * results observer advances it, after a non-empty page. Refresh resets it to 1, so the next result
 * replaces the list instead of appending to it.
 */
package com.fentera.travelclient.mine.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.MyTripData
import com.fentera.travelclient.mine.viewmodel.MyTripViewModel

/**
 * 功能: 我的行程
 */
class MyTripActivity : BaseActivity() {
    private var adapter: MyTripAdapter? = null
    /**
     * Created on first use, so whichever of initData or initView runs first gets the same
     * instance, scoped to this activity.
     */
    private val viewModelLazy = lazy { ViewModelProvider(this).get(MyTripViewModel::class.java) }
    override fun getLayoutId() = R.layout.activity_my_trip
    private var pageNumber = 1

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        val tvTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        setToolBar(toolbar, tvTitle, getString(R.string.my_trip))

        initLoadingDialog()
        // When true, the screen acts as a picker: a tap sends the trip back with RESULT_OK instead
        // of opening its details.
        val isSwitchOrder = intent.getBooleanExtra("isSwitchOrder", false)
        adapter = MyTripAdapter()
        findViewById<RecyclerView>(R.id.rvMyTrip).run {
            layoutManager = LinearLayoutManager(this@MyTripActivity, RecyclerView.VERTICAL, false)
            this@MyTripActivity.adapter?.bindToRecyclerView(this)
        }

        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNumber = 1
            obtainViewModel().loadTrips(pageNumber, 20)
            if (findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            }
        }

        adapter!!.disableLoadMoreIfNotFullPage()
        adapter!!.setOnLoadMoreListener({
            // A first page under 20 items means there is nothing more. For example, 12 loaded
            // trips give itemCount 12, so loading stops without a request.
            if (adapter!!.itemCount < 20) {
                adapter!!.loadMoreEnd()
            } else {
                // pageNumber already points past the last page shown, because the observer
                // increments it after each successful page.
                obtainViewModel().loadTrips(pageNumber, 20)
            }
        }, findViewById<RecyclerView>(R.id.rvMyTrip))
        adapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as MyTripData
            if (isSwitchOrder) {
                val data = Intent()
                data.putExtra("MyTripData", item)
                setResult(RESULT_OK, data)
                finish()
            } else {
                Intent(this@MyTripActivity, MyTripDetailsActivity::class.java).putExtra("MyTripData", item).also {
                    startActivity(it)
                }
            }
        }
        showLoading()
        obtainViewModel().loadTrips(pageNumber, 20)

    }

    override fun initView() {
        obtainViewModel().tripsLiveData.observe(this, androidx.lifecycle.Observer { trips ->
            when {
                pageNumber == 1 -> {
                    if (trips.isNullOrEmpty()) {
                        adapter?.clearItems()
                        ToastUtils.show(this, "没有找到结果！")
                    } else {
                        adapter?.setNewData(trips)
                        pageNumber++
                    }
                }
                // An empty later page marks the end of the list and leaves pageNumber unchanged.
                pageNumber > 1 -> {
                    if (trips.isNullOrEmpty()) {
                        adapter?.loadMoreEnd()
                    } else {
                        adapter?.addData(trips)
                        adapter?.loadMoreComplete()
                        pageNumber++
                    }
                }
            }
            // Runs for every result, so the initial loading dialog and the refresh spinner are
            // dismissed whatever the page held.
            hideLoading()
            val refresh = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            if (refresh.isRefreshing) {
                refresh.isRefreshing = false
            }
        })

        // A failure leaves pageNumber as it was, so the next refresh or scroll requests the same
        // page again.
        obtainViewModel().tripsErrorLiveData.observe(this, androidx.lifecycle.Observer { error ->
            val refresh = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            if (refresh.isRefreshing) {
                refresh.isRefreshing = false
            }
            hideLoading()
            ToastUtils.show(this, error.errorMessage)
        })
    }

    private fun obtainViewModel(): MyTripViewModel = viewModelLazy.value
}
