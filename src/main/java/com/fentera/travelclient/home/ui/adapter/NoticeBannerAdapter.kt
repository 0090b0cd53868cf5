/*
 * Feeds notice images to a banner carousel. Each page is a full-size ImageView built in code with
 * the given scale type and loaded from the server's notice image endpoint by the notice's imgUrl.
 * Tapping a page whose notice has a non-empty url logs a click_banner_ad analytics event and opens
 * WebViewActivity with that url. The context is captured when a holder is created and reused when
 * binding and on clicks.
 */
package com.fentera.travelclient.home.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.bus.ImageUtils
import com.fentera.travelclient.common.data.NoticeData
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import com.umeng.analytics.MobclickAgent
import com.youth.banner.adapter.BannerAdapter
import org.jetbrains.anko.intentFor

/**
 * 轮播图适配器
 */
class NoticeBannerAdapter(private val scaleType: ImageView.ScaleType, dataList: List<NoticeData>) :
    BannerAdapter<NoticeData, NoticeBannerAdapter.BannerHolder>(dataList) {

    /**
     * Null until createHolder runs; bindBanner asserts it is non-null and relies on holders being
     * created before they are bound.
     */
    private var context: Context? = null

    class BannerHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onBindView(holder: BannerHolder?, data: NoticeData?, position: Int, size: Int) {
        bindBanner(holder, data, position, size)
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerHolder {
        return createHolder(parent, viewType)
    }

    private fun createHolder(parent: ViewGroup?, viewType: Int): BannerHolder {
        context = parent?.context
        val imageView = ImageView(parent!!.context)
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        imageView.let { it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        imageView.let { it.scaleType = scaleType }
        return BannerHolder(imageView)
    }

    private fun bindBanner(holder: BannerHolder?, data: NoticeData?, position: Int, size: Int) {
        // If data is null, the string template puts the text null into the img query parameter.
        ImageUtils.instance.loadImage(context!!, "${ServerConfig.baseUrl}/wx/v1/notice/img?img=${data?.imgUrl}", holder?.imageView)
        holder?.imageView?.setOnClickListener {
            // A notice whose url is null or empty still gets a click listener, but tapping it does
            // nothing.
            if ((data as NoticeData).url?.isNotEmpty() == true) {
                MobclickAgent.onEvent(context, "click_banner_ad")
                context?.startActivity(context?.intentFor<WebViewActivity>(WebUrls.NOTICE_URL_KEY to data.url))
            }
        }
    }

}
