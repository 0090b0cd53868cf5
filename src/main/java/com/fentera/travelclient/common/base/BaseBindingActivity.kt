/*
 * Subclasses supply createBinding, initView and initListener, and onCreate calls them in that
 * order, between registering with AppManager and setting up permissions and dialogs. onDestroy
 * undoes the registration and the logout subscription. Loading shows only after a subclass calls
 * initLoadingDialog, because showLoading and hideLoading skip a null dialog. Each open instance
 * keeps its own LoginExpiredEvent subscription, and the alert dialog built here exits the whole
 * app from its single button.
 */
package com.fentera.travelclient.common.base

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.common.app.manager.AppManager
import com.fentera.baselibrary.bus.LocaleUtils
import com.fentera.baselibrary.bus.RxBus
import com.fentera.travelclient.common.event.LoginExpiredEvent
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.SessionFlags
import com.fentera.travelclient.login.LoginActivity1
import com.fentera.travelclient.widget.CommonAlertDialog
import com.fentera.travelclient.widget.LoadingDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.jetbrains.anko.intentFor

/**
 * Base activity that inflates a ViewBinding, applies the stored language, and sets up the loading
 * and alert dialogs and the forced-logout listener.
 */
abstract class BaseBindingActivity<VB : ViewBinding> : AppCompatActivity() {

    /**
     * Null until initLoadingDialog runs, and only that method assigns it.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Kept so onDestroy can end the subscription, whose consumer otherwise holds this activity.
     */
    private var loginExpired: Disposable? = null
    private var alertDialog: CommonAlertDialog? = null

    /**
     * lateinit: reading it before createBinding runs in onCreate throws.
     */
    lateinit var binding: VB

    override fun attachBaseContext(newBase: Context?) {
        // With no base context there is nothing to wrap, so super is not called.
        newBase ?: return
        // Wraps the context in the language from UserSession so resources resolve in that locale.
        val attachLanguage = LocaleUtils.attachLanguage(newBase, UserSession.language)
        super.attachBaseContext(attachLanguage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From here until onDestroy, AppManager.exitApp can finish this activity.
        AppManager.getInstance().addActivity(this)
        // binding must be set before setContentView and initView, because subclasses read it
        // there.
        binding = createBinding()
        setContentView(binding.root)
        initView(savedInstanceState)
        observeForceLogout()
        initListener()
        RxPermissions(this).run {
            // Asked on every create. requestEach reports each of the three permissions separately
            // to PermissionResultHandler.
            requestEach(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe(PermissionResultHandler)
        }
        // This only takes effect if initView called initLoadingDialog. Otherwise loadingDialog is
        // still null here and no listener is attached.
        loadingDialog?.setOnKeyListener(KeyDismissListener(loadingDialog!!))
        alertDialog = CommonAlertDialog(this)
        // The single button cancels the dialog, then finishes every registered activity and kills
        // the process.
        alertDialog!!.setSingleListener {
            it.cancel()
            AppManager.getInstance().exitApp(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the bus keeps delivering to a destroyed activity, which would still open
        // the login screen.
        loginExpired?.dispose()
        AppManager.getInstance().removeActivity(this)
    }

    /**
     * Called once per create, before setContentView.
     */
    protected abstract fun createBinding(): VB

    /**
     * Runs after setContentView. Calling initLoadingDialog here lets onCreate attach the key
     * listener.
     */
    protected abstract fun initView(savedInstanceState: Bundle?)

    /**
     * Runs after the logout subscription exists.
     */
    protected abstract fun initListener()

    /**
     * 配置toolbar
     */
    protected fun setToolBar(toolbar: Toolbar, textView: TextView, title: String? = null, displayHomeAsUpEnabled: Boolean = true) {
        if (!title.isNullOrEmpty()) {
            textView.text = title
        }
        // Must come before supportActionBar is read, which returns this toolbar only once it is
        // set.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled)
        supportActionBar?.setDisplayShowHomeEnabled(displayHomeAsUpEnabled)
        // The toolbar's own title is hidden, so only textView shows a title.
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow acts like the back key and returns to the previous screen.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A dialog created after onCreate has finished gets no key listener, because onCreate attaches
     * it only once.
     */
    protected fun initLoadingDialog(message: String? = null) {
        // The dialog is created once. A later call with another message is ignored because the
        // dialog already exists.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            if (!message.isNullOrEmpty()) {
                loadingDialog?.setMessage(message)
            }
        }
    }

    /**
     * loadingDialog已经初始化了，可以不设置message
     */
    protected fun showLoading(message: String? = null) {
        // Showing a dialog on a finishing activity can fail, because its window is being torn
        // down.
        if (isFinishing) {
            return
        }
        loadingDialog?.let {
            // A null message keeps the previous text. An empty string replaces it.
            if (message != null) {
                it.setMessage(message)
            }
            // On a dialog that is already showing, a call only updates its text.
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    protected fun hideLoading() {
        if (loadingDialog?.isShowing == true) {
            // cancel also runs any cancel listener before dismissing.
            loadingDialog?.cancel()
        }
    }

    /**
     * 观察强制重新登录返回码
     */
    private fun observeForceLogout() {
        // Every LoginExpiredEvent posted on RxBus opens the login screen and sets
        // SessionFlags.reloadHome.
        loginExpired = RxBus.getInstance().toObservable(LoginExpiredEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<LoginExpiredEvent> {
                    override fun accept(event: LoginExpiredEvent) {
                        startActivity(intentFor<LoginActivity1>())
                        // Set on every event, so repeated events just set it again.
                        SessionFlags.reloadHome = true
                    }
                })
    }
}
