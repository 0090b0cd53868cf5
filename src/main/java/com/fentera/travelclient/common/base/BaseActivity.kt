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
import com.fentera.baselibrary.bus.LocaleUtils
import com.fentera.baselibrary.bus.RxBus
import com.fentera.travelclient.common.event.LoginExpiredEvent
import com.fentera.travelclient.common.user.AgreementPrefs
import com.fentera.travelclient.home.ui.setTipsShown
import com.fentera.travelclient.login.LoginActivity1
import com.fentera.travelclient.widget.CommonAlertDialog
import com.fentera.travelclient.widget.LoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.startActivity

/**
 * @note: 用户登录过期时跳转登录页面
 */
abstract class BaseActivity : AppCompatActivity() {
    private var progressDialog: CommonAlertDialog? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * 设置页面语言
     */
    override fun attachBaseContext(newBase: Context?) {
        // When newBase is null, super.attachBaseContext is never called and no language is
        // applied.
        newBase?.let {
            super.attachBaseContext(LocaleUtils.instance.attachLanguage(it, AgreementPrefs.language2))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.g.a.a.a_2.a.a().a(this)
        // The layout is set before initData and initView so both can find views. initData runs
        // first.
        setContentView(getLayoutId())
        initData(savedInstanceState)
        observeLoginEvent()
        initView()
        //请求权限
        val rxPermissions = com.e.a.b_2(this)
        // Location and storage permissions are requested each time any subclass is created.
        // Results go to PermissionResultHandler.
        rxPermissions
            .b(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(PermissionResultHandler)

        // loadingDialog is still null unless initData or initView called initLoadingDialog, so the
        // back-key listener is attached only in that case.
        loadingDialog?.setOnKeyListener(KeyDismissListener(loadingDialog!!))
        progressDialog = CommonAlertDialog(this)
        progressDialog?.apply {
            setSingleListener{
                it.cancel()
                com.g.a.a.a_2.a.a().a(this@BaseActivity as Context)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        com.g.a.a.a_2.a.a().b(this)
    }

    /**
     * 设置标题
     *
     * @param toolbar toolbar
     * @param title   标题
     */
    protected fun setToolBar(toolbar: Toolbar, textView: TextView, title: String? = null, isShow: Boolean = true) {
        // A null or empty title leaves the existing text in place.
        if (!title.isNullOrEmpty()) {
            textView.text = title
        }
        toolbar.apply {
            /**
             * 使用toolbar替换actionbar
             */
            setSupportActionBar(this)
            supportActionBar?.a(isShow)
            supportActionBar?.c(isShow)
            supportActionBar?.b(false)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 点击返回后的操作
        return when (item.itemId) {
            // The toolbar home button acts as back.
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
        // The title applies only when the dialog is first created. Later calls change nothing, so
        // use showLoading(message) to update the text.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            if (!title.isNullOrEmpty()) {
                loadingDialog?.setMessage(title)
            }
        }
    }


    protected fun showLoading(message: String? = null) {
        // Skipped while the activity is finishing. It also does nothing when initLoadingDialog was
        // never called.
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
        // Every live activity using this class subscribes, so one LoginExpiredEvent starts the
        // login screen from each of them.
        RxBus.instance.toObservable(LoginExpiredEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity<LoginActivity1>()
                setTipsShown(true)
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
