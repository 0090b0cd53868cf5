/*
 * Base for screens: onCreate sets the layout and runs initData, starts listening for
 * LoginExpiredEvent, and runs initView. It then asks for location and storage permissions and
 * prepares an exit dialog. A login-expired event on RxBus opens the login screen and flags home
 * for reload, and the subscription ends in onDestroy. The UserSession language is applied to the
 * context first.
 */
package com.fentera.travelclient.common.base

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.common.app.manager.AppManager
import com.fentera.baselibrary.bus.LocaleUtils
import com.fentera.baselibrary.bus.RxBus
import com.fentera.travelclient.common.event.LoginExpiredEvent
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.SessionFlags
import com.fentera.travelclient.login.LoginActivity1
import com.fentera.travelclient.widget.CommonAlertDialog
import com.fentera.travelclient.widget.LoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.startActivity

/**
 * @note: 用户登录过期时跳转登录页面
 */
abstract class BaseActivity : AppCompatActivity() {
    private var alertDialog: CommonAlertDialog? = null
    private var loadingDialog: LoadingDialog? = null
    private var loginExpired: Disposable? = null
    /**
     * 设置页面语言
     */
    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the session language so resources resolve in that locale.
        newBase?.let {
            super.attachBaseContext(LocaleUtils.attachLanguage(it, UserSession.language))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)
        setContentView(getLayoutId())
        // initData runs before initView, so data is ready when subclasses set up their views.
        initData(savedInstanceState)
        observeLoginEvent()
        initView()
        //请求权限
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(PermissionResultHandler)

        // Takes effect only if initData or initView already called initLoadingDialog; a dialog
        // created later gets no back-key listener.
        loadingDialog?.setOnKeyListener(KeyDismissListener(loadingDialog!!))
        alertDialog = CommonAlertDialog(this)
        alertDialog?.apply {
            // The single button cancels the dialog and calls AppManager's exitApp with this
            // activity.
            setSingleListener{
                it.cancel()
                AppManager.getInstance().exitApp(this@BaseActivity)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops listening for login-expired events, so a destroyed activity does not start the
        // login screen.
        loginExpired?.dispose()
        AppManager.getInstance().removeActivity(this)
    }

    /**
     * 设置标题
     *
     * @param toolbar toolbar
     * @param title   标题
     */
    protected fun setToolBar(toolbar: Toolbar, textView: TextView, title: String? = null, isShow: Boolean = true) {
        // A null or empty title leaves the text view as it is.
        if (!title.isNullOrEmpty()) {
            textView.text = title
        }
        toolbar.apply {
            /**
             * 使用toolbar替换actionbar
             */
            setSupportActionBar(this)
            // isShow drives both the up arrow and the home icon, while the toolbar's own title is
            // always hidden in favour of textView.
            supportActionBar?.setDisplayHomeAsUpEnabled(isShow)
            supportActionBar?.setDisplayShowHomeEnabled(isShow)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 点击返回后的操作
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * 初始化loadingDialog
     */
    protected fun initLoadingDialog(title: String? = null) {
        // Only the first call creates the dialog, so a title passed later is ignored;
        // showLoading(message) can change the text instead.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            if (!title.isNullOrEmpty()) {
                loadingDialog?.setMessage(title)
            }
        }
    }


    protected fun showLoading(message: String? = null) {
        // Skipped while finishing, and does nothing until initLoadingDialog has run.
        if (!isFinishing) {
            loadingDialog?.apply{
                message?.apply{loadingDialog?.setMessage(message)}
                if (!isShowing) {
                    show()
                }
            }
        }
    }

    protected fun hideLoading() {
        loadingDialog?.apply {
            if (isShowing) {
                cancel()
            }
        }
    }

    /**
     * 监听----用户登陆过期 事件
     * 在onCreate中调用
     */
    private fun observeLoginEvent() {
        loginExpired = RxBus.getInstance().toObservable(LoginExpiredEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Each live BaseActivity holds its own subscription, so one event can start the
                // login screen once per open activity.
                startActivity<LoginActivity1>()
                SessionFlags.reloadHome = true
            }
    }

    /**
     * view的初始化.
     * @CallSuper 加上该注解表明，如果有子类重写了该方法则必须调用super
     */
    @CallSuper
    protected abstract fun initView()

    /**
     * 重写获取布局文件的资源id
     *
     * @return view的布局资源id
     */
    @LayoutRes
    protected abstract fun getLayoutId(): Int
    /**
     * 重写该方法进行数据的初始化
     */
    protected abstract fun initData(savedInstanceState: Bundle?)

}
