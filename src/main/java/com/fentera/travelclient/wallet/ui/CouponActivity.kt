/*
 * Shows the user's coupons in a paged list that loads 20 at a time, with pull-to-refresh and
 * automatic load-more at the bottom. initData wires the views and sends the first request for page
 * 1. initView observes the view model's coupon list and error LiveData and renders each result.
 * The page field is state shared by both: each request passes its current value, and only the
 * success observer advances it, so a failed request leaves page unchanged. When the first page is
 * empty or a request fails, the list is hidden and the empty-state layout is shown instead.
 */
package com.fentera.travelclient.wallet.ui

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.CouponListData
import com.fentera.travelclient.home.viewmodel.CouponViewModel
import com.fentera.travelclient.wallet.ui.adapter.CouponListAdapter

class CouponActivity : BaseActivity() {
    /**
     * Assigned in initData; the observers registered in initView read it, so initData must run
     * first or the lateinit access throws.
     */
    private lateinit var viewModel: CouponViewModel

    /**
     * Next page to request, starting at 1. The success observer raises it by one after each
     * non-empty page, and pull-to-refresh resets it to 1. A value of 1 also tells the observer to
     * replace the list rather than append to it.
     */
    private var page = 1
    private var adapter: CouponListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_coupon
    }

    protected override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(CouponViewModel::class.java)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val title = findViewById<TextView>(R.id.tvToolbarTitle)

        setToolBar(toolbar!!, title!!, "优惠劵")

        initLoadingDialog()
        adapter = CouponListAdapter()

        //初始化RecyclerView
        findViewById<RecyclerView>(R.id.rvCoupon)!!.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        adapter?.bindToRecyclerView(findViewById(R.id.rvCoupon))

        //设置SwipeRefreshLayout监听事件
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Resetting to 1 makes the observer replace the list with the fresh first page
                    // instead of appending it to the old items.
                    page = 1
                    viewModel.loadCouponList(page, 20)
                    // The spinner is stopped right after the request is sent, without waiting for
                    // the result; the observers also stop it if it is still spinning when a result
                    // or error arrives.
                    if (findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.isRefreshing) {
                        findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.setRefreshing(false)
                    }
                }
            })

        adapter!!.disableLoadMoreIfNotFullPage()
        //滑动到底部自动加载更多的监听事件
        adapter!!.setOnLoadMoreListener(
            object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    // If itemCount is below the page size of 20, the first page was not full, so
                    // load-more ends here without sending a request.
                    if (adapter!!.itemCount < 20) {
                        adapter!!.loadMoreEnd()
                    } else {
                        viewModel.loadCouponList(page, 20)
                    }
                }
            },
            findViewById<RecyclerView>(R.id.rvCoupon)
        )

        // The loading dialog shown here is hidden by whichever observer receives the outcome,
        // success or error.
        showLoading()
        viewModel.loadCouponList(page, 20)
    }

    override fun initView() {
        viewModel.couponList.observe(this, object : Observer<CouponListData> {
            override fun onChanged(t: CouponListData?) {
                val data = t?.list
                // Page 1 (first load or refresh) replaces the adapter data and later pages append.
                // For example, 20 items on page 1 go to setNewData and page becomes 2; the next
                // load-more asks for page 2, and if that returns 20 more they are appended and
                // page becomes 3.
                if (page == 1) {
                    if (!data.isNullOrEmpty()) {
                        adapter?.setNewData(data)
                        page += 1
                        findViewById<RecyclerView>(R.id.rvCoupon).setShow(true)
                        findViewById<LinearLayout>(R.id.llNoCoupon).setShow(false)
                    } else {
                        // Clearing old items means a refresh that returns nothing leaves no stale
                        // coupons behind the empty-state view.
                        adapter?.clearData()
                        findViewById<RecyclerView>(R.id.rvCoupon).setShow(false)
                        findViewById<LinearLayout>(R.id.llNoCoupon).setShow(true)
                        findViewById<TextView>(R.id.tvNoCoupon)!!.text = "暂无优惠券"
                    }
                } else if (page > 1) {
                    if (!data.isNullOrEmpty()) {
                        adapter?.addData(data!!)
                        adapter?.loadMoreComplete()
                        page += 1
                    } else {
                        // An empty later page marks the end of the list, and page is not advanced.
                        adapter?.loadMoreEnd()
                    }
                }

                hideLoading()
                if (findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.isRefreshing) {
                    findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.setRefreshing(false)
                }
            }
        })

        viewModel.couponListError.observe(this, object : Observer<ApiException> {
            override fun onChanged(t: ApiException?) {

                if (findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.isRefreshing) {
                    findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.setRefreshing(false)
                }

                hideLoading()
                // Any error, even on a later page, hides the whole list and shows the exception's
                // errorMessage as the empty-state text.
                findViewById<RecyclerView>(R.id.rvCoupon).setShow(false)
                findViewById<LinearLayout>(R.id.llNoCoupon).setShow(true)
                findViewById<TextView>(R.id.tvNoCoupon)!!.text = t!!.errorMessage
            }
        })
    }
}
