/*
 * Hosts the app's three tabs (travel, wallet, mine) in one container, checks for app upgrades and
 * handles the back key. showFragment is the only path that changes the visible tab: it hides the
 * current fragment and then adds or shows the next one. The upgrade check in initData feeds
 * AppUpgradeViewModel, and the observer set in initView passes each result to AppUpgrader.
 * UserSession state decides which tabs respond, the language and whether the upgrade check runs.
 */
package com.fentera.travelclient

import android.os.Bundle
import android.view.KeyEvent
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.common.app.manager.AppManager
import com.fentera.baselibrary.ble.BleManager
import com.fentera.baselibrary.bus.AppUtils
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.AppVersionData
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.mine.ui.state.MineFragment
import com.fentera.travelclient.mine.viewmodel.AppUpgradeViewModel
import com.fentera.travelclient.update.AppUpgrader
import java.util.Locale

class MainActivity : BaseActivity() {

    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private var lastBackPressTime: Long = 0
    /**
     * The fragment the last showFragment call made visible; the next call hides it first, so only
     * one tab is shown at a time.
     */
    private var currentFragment: Fragment? = null
    private var mainFragment: Fragment? = null
    private lateinit var mineFragment: Fragment
    private var walletFragment: Fragment? = null
    private lateinit var checkAppUpgradeViewModel: AppUpgradeViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData(savedInstanceState: Bundle?) {
        setAppLanguage()
        //跳转页面
        mineFragment = MineFragment.create()
        showFragment(mainFragment)

        findViewById<LinearLayout>(R.id.llSelectTabTravel).setOnClickListener {
            showFragment(mainFragment)
        }
        findViewById<LinearLayout>(R.id.llSelectTabWallet).setOnClickListener {
            // The wallet and mine tabs ignore clicks while the user is not logged in; the travel
            // tab always responds.
            if (UserSession.isLogin) {
                showFragment(walletFragment)
            }
        }
        findViewById<LinearLayout>(R.id.llSelectTabMine).setOnClickListener {
            if (UserSession.isLogin) {
                showFragment(mineFragment)
            }
        }

        checkAppUpgradeViewModel = ViewModelProviders.of(this).get(AppUpgradeViewModel::class.java)
        // The check runs if no postpone time is stored, or more than 8 × 60 × 60 × 1000 =
        // 28,800,000 ms (8 hours) have passed since AppUpgrader recorded the user's "later"
        // choice.
        if (UserSession.checkUpgradeTime == 0L || (DateUtils.now() - UserSession.checkUpgradeTime) > 8 * 60 * 60 * 1000) {
            //检测更新
            val versionCode = AppUtils.getVersionCode(this)
            // A null version code skips the check, and nothing is observed for this launch.
            if (versionCode != null) {
                checkAppUpgradeViewModel.checkUpgrade(versionCode)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // 需求无需保存状态,不调用 super
    }

    /**
     * This relies on initData having already assigned checkAppUpgradeViewModel; reading a lateinit
     * property before it is assigned throws.
     */
    override fun initView() {
        //检测更新
        checkAppUpgradeViewModel.upgradeResult.observe(this, object :
            Observer<AppVersionData?> {
            override fun onChanged(t: AppVersionData?) {
                // Null results are forwarded too; AppUpgrader ignores them, and it also ignores
                // results while a dialog is still showing.
                AppUpgrader.showUpgradeDialog(this@MainActivity, t)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before switching, so each time it is set the activity returns to the
        // main tab only once.
        if (RefreshFlag.needRefresh) {
            RefreshFlag.needRefresh = false
            showFragment(mainFragment)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // All BLE connections are closed when this activity is destroyed.
        BleManager.getInstance().disconnectAll()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the first key-down of a back press is consumed; returning true stops the default
        // back handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            //监听返回键点击事件
            handleBackPress()
            true //不在执行finish操作
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * 界面跳转
     *
     * @param fragment
     */
    private fun showFragment(fragment: Fragment?) {
        // Returning early for null or already visible fragments avoids committing an empty
        // transaction.
        if (fragment == null || fragment.isVisible) {
            return
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment!!)
        }
        // A fragment is added to flFragment only the first time; later it is only shown, so a
        // hidden tab keeps its state.
        if (!fragment.isAdded) {
            fragmentTransaction.add(
                R.id.flFragment,
                fragment
            )
        } else {
            fragmentTransaction.show(fragment)
        }
        fragmentTransaction.commit()
        currentFragment = fragment
    }

    /**
     * 设置界面语言
     */
    private fun setAppLanguage() {
        //获取资源对象
        val resources = resources
        //获取语言配置对象
        val configuration = resources.configuration
        when (UserSession.language) {
            0 -> //中文
                configuration.setLocale(Locale.CHINESE)
            1 -> //英语
                configuration.setLocale(Locale.ENGLISH)
            else -> Locale.CHINESE
        }
        // updateConfiguration applies the chosen locale to this activity's resources; for language
        // values other than 0 or 1 the configuration is left unchanged.
        resources.updateConfiguration(configuration, getResources().getDisplayMetrics())
    }

    /**
     * 处理返回键点击事件
     */
    private fun handleBackPress() {
        val time = System.currentTimeMillis()
        // With the first press at 10,000 ms, a press at 11,500 ms (difference 1,500) exits, while
        // one at 12,500 ms (difference 2,500) shows the hint again and resets the time.
        if (time - lastBackPressTime > 2000) { //第一次按返回键，弹出提示
            ToastUtils.show(this, "再按一次返回键退出")
            lastBackPressTime = time
        } else { //两秒内连续按返回键退出
            AppManager.getInstance().exitApp(this)
        }
    }
}
