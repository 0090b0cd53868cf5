/*
 * Runs the settings screen. It shows the current language and version, and it turns each row into
 * an action: pick a language, about, check for update, remove the account, log out, or clear the
 * cache. The upgrade check and cache clearing go through AppUpgradeViewModel and
 * ClearCacheViewModel. Their LiveData, observed in initView, closes the loading dialog opened by
 * the click handlers. Logging out and confirming removal both clear UserSession, set RefreshFlag
 * and open HomeActivity.
 */
package com.fentera.travelclient.mine.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fentera.baselibrary.bus.AppUtils
import com.fentera.baselibrary.bus.LanguageConstants
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.RefreshFlag
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.switchmap.ClearCacheViewModel
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.home.ui.SessionFlags
import com.fentera.travelclient.mine.viewmodel.AppUpgradeViewModel
import com.fentera.travelclient.update.AppUpgrader
import com.fentera.travelclient.update.UpgradeState
import com.fentera.travelclient.widget.CommonAlertDialog
import org.jetbrains.anko.startActivity

/**
 * 设置界面
 */
class SettingActivity : BaseActivity() {

    private lateinit var appUpgradeViewModel: AppUpgradeViewModel
    private lateinit var clearCacheViewModel: ClearCacheViewModel
    /**
     * Assigned once in initData and only shown afterwards by the llRemoveAccounts row.
     */
    private lateinit var removeAccountsDialog: CommonAlertDialog
    private var isClearingCache: Boolean = false // 是否正在清除缓存

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData(savedInstanceState: Bundle?) {
        setToolBar(findViewById(R.id.toolbar), findViewById(R.id.tvToolbarTitle), getString(R.string.setting))

        // Built once and reused. Confirming clears the session the same way as logging out, except
        // SessionFlags.reloadHome is left unchanged.
        removeAccountsDialog = CommonAlertDialog(this).apply {
            setTitle("注销账号")
            setMessageText("注销账号需要3~5个工作日，确定注销吗？")
            setSingleButton("确定注销") {
                it.cancel()
                UserSession.clearSession()
                RefreshFlag.needRefresh = true
                startActivity<HomeActivity>()
            }
            setCloseButtonVisible(true)
        }

        initLoadingDialog()
        // App升级逻辑处理
        appUpgradeViewModel = ViewModelProvider(this).get(AppUpgradeViewModel::class.java)
        clearCacheViewModel = ViewModelProvider(this).get(ClearCacheViewModel::class.java)

        // 设置界面语言显示
        val language = UserSession.language
        // If the stored language matches neither constant, tvLanguage keeps whatever text the
        // layout gives it.
        if (language == LanguageConstants.chinese) {
            findViewById<TextView>(R.id.tvLanguage).text = getString(R.string.setting_select_language_cn)
        } else if (language == LanguageConstants.english) {
            findViewById<TextView>(R.id.tvLanguage).text = getString(R.string.setting_select_language_en)
        }

        findViewById<TextView>(R.id.tvAppVersion).text = "${getString(R.string.version)} ${AppUtils.instance.getVersionName(this)}"

        // 选择语言按钮
        findViewById<LinearLayout>(R.id.llSelectLanguage).setOnClickListener {
            // The stored language is passed as the checked item index, and the chosen index i is
            // written back. So the array order ("简体中文" at 0, "English" at 1) defines which values
            // UserSession.language holds after a pick.
            AlertDialog.Builder(this@SettingActivity)
                    .setSingleChoiceItems(arrayOf("简体中文", "English"), UserSession.language) { dialogInterface: DialogInterface, i: Int ->
                        UserSession.language = i
                        // Picking an item relaunches HomeActivity at once with the clear flags;
                        // the dialog is not dismissed by this handler.
                        startActivity(Intent(this@SettingActivity, HomeActivity::class.java).apply {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        })
                    }.create().show()
        }

        // 关于我们
        findViewById<LinearLayout>(R.id.llAboutUs).setOnClickListener {
            startActivity<AboutUsActivity>()
        }

        // 检查更新
        findViewById<LinearLayout>(R.id.llCheckForUpdate).setOnClickListener {
            // A null version code ends the check before any loading dialog is shown, so no
            // hideLoading is needed on this path.
            val versionCode = AppUtils.instance.getVersionCode(this@SettingActivity)
            if (null == versionCode) {
                ToastUtils.show(this@SettingActivity, "获取应用信息失败")
                return@setOnClickListener
            }
            // While UpgradeState.downloading is set, no new check is started and only a toast is
            // shown.
            if (UpgradeState.downloading) {
                ToastUtils.show(this@SettingActivity, "正在下载...")
                return@setOnClickListener
            }

            // This showLoading is closed by hideLoading in both the upgradeResult and upgradeError
            // observers, whichever emits.
            showLoading()
            appUpgradeViewModel.checkUpgrade(versionCode)
        }

        // 注销账号
        findViewById<LinearLayout>(R.id.llRemoveAccounts).setOnClickListener {
            removeAccountsDialog.show()
        }

        // Logging out sets SessionFlags.reloadHome on top of the steps the removal dialog takes.
        findViewById<Button>(R.id.btLoginOut).setOnClickListener {
            UserSession.clearSession()
            RefreshFlag.needRefresh = true
            SessionFlags.reloadHome = true
            startActivity<HomeActivity>()
        }

        findViewById<LinearLayout>(R.id.llClearCache).setOnClickListener {
            // isClearingCache drops repeated taps; it is reset only when clearResult emits.
            if (isClearingCache) {
                return@setOnClickListener
            }

            isClearingCache = true

            showLoading()
            clearCacheViewModel.clearCache(this)
        }
    }

    /**
     * These observers read view models that are lateinit and assigned in initData, so initData has
     * to run before this method.
     */
    override fun initView() {
        appUpgradeViewModel.upgradeResult.observe(this, Observer {
            hideLoading()
            // A null result means no newer version is available; any other value is handed to
            // AppUpgrader.showUpgradeDialog.
            if (null == it) {
                ToastUtils.show(this@SettingActivity, "已经是最新版本")
                return@Observer
            }
            AppUpgrader.showUpgradeDialog(this, it)
        })

        appUpgradeViewModel.upgradeError.observe(this, Observer {
            hideLoading()
            ToastUtils.show(this@SettingActivity, it?.errorMessage)
        })

        clearCacheViewModel.clearResult.observe(this, Observer {
            // Any emission counts as completion regardless of its value, and resetting the flag
            // lets another clear start.
            ToastUtils.show(this@SettingActivity, "清除完成")
            hideLoading()
            isClearingCache = false
        })
    }
}
