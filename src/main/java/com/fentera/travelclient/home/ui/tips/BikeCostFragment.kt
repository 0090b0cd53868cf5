/*
 * Shows the billing-standard page in a WebView. The fragment inflates a layout holding the view
 * and, once its activity is created, loads the server's detail document for the current user's
 * campus.
 */
package com.fentera.travelclient.home.ui.tips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.fentera.travelclient.R
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.common.user.UserSession

/**
 * 计费标准
 */
class BikeCostFragment : Fragment() {

    companion object {
        /**
         * Takes no arguments; each call returns a new fragment.
         */
        fun newInstance(): BikeCostFragment {
            return BikeCostFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_use_bike_tips_cost, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView works here because onCreateView has already returned the inflated layout.
        val wbBikeCost=requireView().findViewById<WebView>(R.id.wbBikeCost)
        // The campus id is read from UserSession at this moment, so a later change is not
        // reflected until the view is created again.
        wbBikeCost.loadUrl(ServerConfig.baseUrl + "/wx/v1/document?doc=detail&campus=${UserSession.campusId}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
