/*
 * Inflates a layout chosen by the subclass, then runs the subclass hooks in a fixed order once the
 * activity exists: initView, initListener, then loadData. Each change from hidden to shown calls
 * loadData again. initLoadingDialog builds an optional loading dialog, and showLoading and
 * hideLoading turn it on and off.
 */
package com.fentera.travelclient.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fentera.travelclient.R
import com.fentera.travelclient.widget.LoadingDialog

abstract class BaseFragment : Fragment() {
    /**
     * Set only after initView and initListener have run, so lazyLoad skips loadData when the
     * fragment is shown before its views are set up.
     */
    private var isViewCreated: Boolean = false
    /**
     * This is lateinit, so initLoadingDialog must run before showLoading or hideLoading, or the
     * access throws.
     */
    private lateinit var loadDialog: LoadingDialog
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView(savedInstanceState)
        initListener()
        isViewCreated = true
        lazyLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            lazyLoad()
        }
    }

    protected fun initLoadingDialog(context: Context, message: String? = null) {
        loadDialog = LoadingDialog(context)
        if (message.isNullOrEmpty()) {
            loadDialog.setMessage(context.resources.getString(R.string.loading))
        } else {
            loadDialog.setMessage(message)
        }
    }

    protected fun showLoading() {
        activity?.run {
            // Skips showing when the fragment has no activity or the activity is finishing, and
            // never shows the dialog twice.
            if (!isFinishing) {
                if (!loadDialog.isShowing) {
                    loadDialog.show()
                }
            }
        }
    }

    protected open fun hideLoading() {
        if (loadDialog.isShowing) {
            loadDialog.cancel()
        }
    }

    private fun lazyLoad() {
        if (!isViewCreated) return
        loadData()
    }


    protected abstract fun getLayoutId(): Int

    protected abstract fun initView(savedInstanceState: Bundle?)

    protected abstract fun loadData()

    protected abstract fun initListener()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
