/*
 * Shows the electronic fence guide as a single image. Once the host activity is created, the image
 * is fetched from a fixed remote address into the layout's image view.
 */
package com.fentera.travelclient.home.ui.tips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.fentera.baselibrary.bus.ImageUtils
import com.fentera.travelclient.R

/**
 * 电子围栏
 */
class BikeFenceFragment : Fragment() {

    companion object {
        /**
         * Takes no arguments; each call returns a new fragment.
         */
        fun newInstance(): BikeFenceFragment {
            return BikeFenceFragment()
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
        return inflater.inflate(R.layout.fragment_use_bike_tips_fence, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view lookup relies on onCreateView having returned the fence layout. The context
        // comes from the attached host.
        ImageUtils.instance.loadImage(context,"https://images.example/xcx-img/return_img.png",requireView().findViewById<ImageView>(R.id.ivFence))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
