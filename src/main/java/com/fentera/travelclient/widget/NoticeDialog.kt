/*
 * Presents a notice either as scrollable plain text or as a banner of NoticeData pages, with the
 * close icon as the only way out. Both display methods call show() before touching views, because
 * the layout is only inflated in onCreate during the first show. Closing stores the current time
 * in UserSession.noticeTime as the read time, and onStop halts the banner.
 */
package com.fentera.travelclient.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.DimensionUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.R.id.*
import com.fentera.travelclient.common.data.NoticeData
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.adapter.NoticeBannerAdapter
import com.youth.banner.Banner

class NoticeDialog(context: Context): Dialog(context, R.style.DialogTheme) {
    private var noticeAdapter: NoticeBannerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cancel is disabled so the back key cannot skip the close handler that records the read
        // time.
        setCancelable(false)
        window?.decorView
            ?.setPadding(
                DimensionUtils.dp2px(context, 30f),
                0,
                DimensionUtils.dp2px(context, 30f),
                0
            )
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        setContentView(R.layout.dialog_notice)
        // Lets long text scroll inside the text view instead of growing the dialog.
        findViewById<TextView>(tvNoticeContent).movementMethod = ScrollingMovementMethod.getInstance()
        findViewById<ImageView>(ivClose).setOnClickListener {
            // 关闭,记录已阅读时间
            UserSession.noticeTime = DateUtils.now()
            cancel()
        }
    }

    /**
     * Halts the banner so it does not keep running after the dialog is hidden.
     */
    override fun onStop() {
        super.onStop()
        findViewById<Banner<NoticeData, NoticeBannerAdapter>>(bannerNotice).stop()
    }

    fun showContent(content: String) {
        show()
        findViewById<LinearLayout>(llText).visibility = View.VISIBLE
        findViewById<Banner<NoticeData, NoticeBannerAdapter>>(bannerNotice).visibility = View.GONE
        findViewById<TextView>(tvNoticeContent).text = content
    }

    /**
     * The adapter is created once, on the first call; later calls only replace its data, so the
     * banner keeps the same adapter each time the dialog is shown again.
     */
    fun showNotices(noticeList: List<NoticeData>) {
        show()

        findViewById<LinearLayout>(llText).visibility = View.GONE
        findViewById<Banner<NoticeData, NoticeBannerAdapter>>(bannerNotice).visibility = View.VISIBLE
        if (noticeAdapter == null) {
            initBanner(noticeList)
        }else {
            noticeAdapter?.setDatas(noticeList)
        }
    }

    private fun initBanner(noticeList: List<NoticeData>) {
        noticeAdapter = NoticeBannerAdapter(ImageView.ScaleType.FIT_CENTER, noticeList)
        findViewById<Banner<NoticeData, NoticeBannerAdapter>>(bannerNotice).setAdapter(noticeAdapter)
    }
}
