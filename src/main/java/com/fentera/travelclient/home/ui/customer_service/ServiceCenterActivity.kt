/*
 * Runs a customer-service screen that shows two FAQ lists parsed from the embedded JSON, starts an
 * online chat through KfStartHelper and looks up a support phone number. initView wires the views
 * first, then builds a self-targeting intent for the chat SDK, opens chat at once when launched
 * with the isInitChat extra, and fills both lists. Tapping a question opens its url in
 * WebViewActivity. Tapping the phone option asks CustomerPhoneViewModel for a number, and the
 * observers set up in initListener turn its result or error into a dialog. onResume shows the
 * SDK's unread count on the online-service button, except on the one resume that follows an
 * auto-started chat.
 */
package com.fentera.travelclient.home.ui.customer_service

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentera.baselibrary.bus.AppUtils
import com.fentera.baselibrary.bus.ServiceNavigator
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.common.base.BaseBindingActivity
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.common.data.ServiceQuestionData
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.binding.ServiceCenterBinding
import com.fentera.travelclient.home.ui.adapter.ServiceQuestionAdapter
import com.fentera.travelclient.home.viewmodel.CustomerPhoneViewModel
import com.fentera.travelclient.web.WebUrls
import com.fentera.travelclient.web.WebViewActivity
import com.fentera.travelclient.widget.CommonAlertDialog
import com.google.gson.Gson
import com.m7.imkfsdk.KfStartHelper
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.intentFor
import java.util.UUID

class ServiceCenterActivity : BaseBindingActivity<ServiceCenterBinding>() {

    /**
     * Both adapters are created in initViews before loadQuestions fills them, so the safe calls
     * below always find them set during initView.
     */
    private var rideProblemAdapter: ServiceQuestionAdapter? = null
    private var registerProblemAdapter: ServiceQuestionAdapter? = null
    /**
     * Must be assigned before the programmatic click in initView and before onResume reads it;
     * touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var notifyIntent: Intent
    /**
     * True only from a launch carrying the isInitChat extra until the next onResume, which clears
     * it instead of querying unread messages.
     */
    private var isInitChat = false


    // Built-in FAQ list: questionType 1 goes to the register list, 2 to the ride list
    private val questionsJson = """
        [
          {
            "uuid": "203c1c77-db9a-4958-aa51-025107550932",
            "questionOrder": -1440404761,
            "createTime": 1506093116000,
            "content": "如何进行实名认证",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=identityConfirm",
            "questionType": 1
          },
          {
            "questionOrder": -1440436682,
            "createTime": 1506093084000,
            "content": "如何预约",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=orderMethod",
            "questionType": 2
          },
          {
            "questionOrder": -1440439889,
            "createTime": 1506093081000,
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=finishIdentityConfirm",
            "questionType": 1
          },
          {
            "questionOrder": -1440463384,
            "createTime": 1506093058000,
            "content": "预约后找不到车",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=cannotFindOrderedBike",
            "questionType": 2
          },
          {
            "questionOrder": -1440480756,
            "createTime": 1506093040000,
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=meterialIdentityConfirm",
            "questionType": 1
          },
          {
            "questionOrder": -1440491062,
            "createTime": 1506093030000,
            "content": "预约时间过了还显示在预约",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=orderTimeOut",
            "questionType": 2
          },
          {
            "questionOrder": -1440523857,
            "createTime": 1506092997000,
            "content": "开锁后无法使用车辆",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=cannotUseBikeAfterUnlock",
            "questionType": 2
          },
          {
            "questionOrder": -1440561766,
            "createTime": 1506092959000,
            "url": "${ServerConfig.baseUrl}",
            "questionType": 2
          },
          {
            "questionOrder": -1440561877,
            "createTime": 1506092959000,
            "content": "如何更换手机号",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=changePhoneNumber",
            "questionType": 1
          },
          {
            "questionOrder": -1440590147,
            "createTime": 1506092931000,
            "content": "验证手机号时发送验证码失败",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=cannotGetConfirmMessage",
            "questionType": 2
          },
          {
            "questionOrder": -1440602900,
            "createTime": 1506092918000,
            "content": "押金和余额分别是什么",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=depositAndBalance",
            "questionType": 1
          },
          {
            "questionOrder": -1440622034,
            "createTime": 1506092899000,
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=rentFailure",
            "questionType": 2
          },
          {
            "questionOrder": -1440643314,
            "createTime": 1506092878000,
            "content": "如何充值",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=chargeMethod",
            "questionType": 1
          },
          {
            "questionOrder": -1440655301,
            "createTime": 1506092866000,
            "url": "${ServerConfig.baseUrl}",
            "questionType": 2
          },
          {
            "questionOrder": -1440687575,
            "createTime": 1506092833000,
            "content": "扫描二维码显示“车辆信息同步中”",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=bikeSynning",
            "questionType": 2
          },
          {
            "questionOrder": -1440701208,
            "createTime": 1506092820000,
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=depositBack",
            "questionType": 1
          },
          {
            "questionOrder": -1440717745,
            "createTime": 1506092803000,
            "content": "解锁车辆，但双撑没有起来",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=bisupportUsage",
            "questionType": 2
          },
          {
            "questionOrder": -1440747166,
            "createTime": 1506092774000,
            "content": "车辆一直在发出“滴滴”声",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=whyIsBikeDididi",
            "questionType": 2
          },
          {
            "questionOrder": -1440782833,
            "createTime": 1506092738000,
            "content": "在哪还车，如何还车",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=returnBike",
            "questionType": 2
          },
          {
            "questionOrder": -1440825378,
            "createTime": 1506092696000,
            "content": "无法还车怎么办",
            "url": "${ServerConfig.baseUrl}/wx/v1/faq?doc=returnFailed",
            "questionType": 2
          },
          {
            "questionOrder": -1440855149,
            "createTime": 1506092666000,
            "content": "充值后账户里没有余额",
            "url": "${ServerConfig.baseUrl}",
            "questionType": 1
          }
        ]
    """.trimIndent()


    override fun createBinding() = inflateBinding()

    protected fun inflateBinding() = ServiceCenterBinding.inflate(layoutInflater)

    /**
     * Created on first use and scoped to this activity, so the observers in initListener and the
     * phone click share one instance.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(CustomerPhoneViewModel::class.java)
    }
    /**
     * Holds the last non-empty number from resultData; the dialog button reads it only when
     * tapped, after the observer has stored it.
     */
    private var phoneNumber = ""
    override fun initView(savedInstanceState: Bundle?) {
        initViews()

        // Every KfStartHelper call gets this intent; it targets this same activity with isInitChat
        // set, so if it is started, initView opens the chat again.
        notifyIntent = Intent(this@ServiceCenterActivity, ServiceCenterActivity::class.java).apply {
            putExtra("isInitChat", true)
        }
        isInitChat = intent.getBooleanExtra("isInitChat", false)
        // performClick runs the btOnlineService listener registered in initViews, which is why
        // initViews must run first.
        if (isInitChat) {
            binding.btOnlineService.performClick()
        }
        loadQuestions()
    }

    private fun initViews() {
        setToolBar(binding.layoutToolbar.toolbar, binding.layoutToolbar.tvToolbarTitle, "")
        initLoadingDialog()
        rideProblemAdapter = ServiceQuestionAdapter()
        // Vertical and not reversed, so questions appear in JSON order from top to bottom.
        binding.rvRideProblem.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rideProblemAdapter?.bindToRecyclerView(binding.rvRideProblem)
        registerProblemAdapter = ServiceQuestionAdapter()
        binding.rvRegisterProblem.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        registerProblemAdapter?.bindToRecyclerView(binding.rvRegisterProblem)
        // adapter.data is the list given to setNewData in loadQuestions, which only holds
        // ServiceQuestionData, so the cast holds for any tapped position.
        rideProblemAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as ServiceQuestionData
            startActivity(intentFor<WebViewActivity>(WebUrls.URL_KEY to item.url))
        }

        registerProblemAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as ServiceQuestionData
            startActivity(intentFor<WebViewActivity>(WebUrls.URL_KEY to item.url))
        }
        // The floating button and the connection panel swap visibility; both the cancel text and
        // the blank area restore the button.
        binding.fbCallCustomerService.setOnClickListener {
            binding.llConnection.setShow(true)
            binding.fbCallCustomerService.setShow(false)
        }
        binding.tvCancelConnection.setOnClickListener {
            binding.llConnection.setShow(false)
            binding.fbCallCustomerService.setShow(true)
        }
        binding.viewBlankConnection.setOnClickListener {
            binding.llConnection.setShow(false)
            binding.fbCallCustomerService.setShow(true)
        }
        binding.btOnlineService.setOnClickListener {
            MobclickAgent.onEvent(this, "click_online_service")
            var uid: String
            var cid = ""
            // A logged-in user with a stored service phone uses that phone as both uid and
            // serviceUserId. Otherwise a random UUID is created once and kept in
            // UserSession.serviceUserId, and uid becomes its String.hashCode in decimal, which may
            // be negative, such as "-123".
            if (UserSession.isLogin && UserSession.serviceUserPhone.isNotEmpty()) {
                UserSession.serviceUserId = UserSession.serviceUserPhone
                uid = "" + UserSession.serviceUserPhone

            } else {
                if (UserSession.serviceUserId.isEmpty()) {
                    UserSession.serviceUserId = UUID.randomUUID().toString()
                }
                uid = UserSession.serviceUserId.hashCode().toString()
            }
            when (AppUtils.getChannel(this)) {
                "fentera" -> {

                }
                "lemon" -> {
                    cid = ""
                }
            }
            // Starts the SDK chat with the ids chosen above; in the anonymous case the SDK
            // receives both the hashed uid and the raw UUID as the third argument.
            KfStartHelper.getInstance(this, notifyIntent).initSdkChat(cid, uid, UserSession.serviceUserId)
        }
        binding.tvPhoneService.setOnClickListener {
            // The loading indicator stays up until one of the observers in initListener calls
            // hideLoading.
            showLoading()
            MobclickAgent.onEvent(this, "click_call_service")

            viewModel.loadCustomerPhone()
        }
    }

    private fun loadQuestions() {
        showLoading()
        // The JSON string is built when the activity is constructed, with ServerConfig.baseUrl
        // substituted into every url, and it is parsed here on the main thread.
        val questions = Gson().fromJson(questionsJson, Array<ServiceQuestionData>::class.java)
        val questionsList = questions.toMutableList()
        val registerQuestions = mutableListOf<ServiceQuestionData>()
        val problemQuestions = mutableListOf<ServiceQuestionData>()
        // Any questionType other than 1 or 2 is dropped. With the 21 embedded entries, 8 go to the
        // register list and 13 to the ride list, each keeping its JSON order.
        questionsList.forEach {
            if (it.questionType == 1) {
                registerQuestions.add(it)
            } else if (it.questionType == 2) {
                problemQuestions.add(it)
            }
        }
        // setNewData replaces whatever list the adapter held before, so calling loadQuestions
        // again does not duplicate rows.
        registerProblemAdapter?.setNewData(registerQuestions)
        rideProblemAdapter?.setNewData(problemQuestions)
        // Parsing is synchronous, so the loading indicator is hidden within the same call that
        // showed it.
        hideLoading()


    }

    override fun initListener() {
        // A null or empty result shows a message-only dialog. Any other value is shown as the
        // message, stored in phoneNumber, and dialed through ServiceNavigator.callPhone when the
        // single button is tapped after the dialog is cancelled.
        viewModel.resultData.observe(this, androidx.lifecycle.Observer {
            if (it.isNullOrEmpty()) {
                val dialog = CommonAlertDialog(this@ServiceCenterActivity)
                dialog.setMessageText("")
                dialog.setSingleListener({ dialog -> dialog.cancel() })
                dialog.show()
            } else {
                val dialog = CommonAlertDialog(this@ServiceCenterActivity)
                dialog.setTitleText("")
                dialog.setMessageText("${it}")
                dialog.setSingleButton("", { dialog ->
                    dialog.cancel()
                    ServiceNavigator.callPhone(this@ServiceCenterActivity, phoneNumber)
                })
                dialog.setCloseButtonVisible(true)
                dialog.show()
                // By this branch the value is known to be non-empty, so the fallback to an empty
                // string never applies.
                phoneNumber = it ?: ""
            }
            // Both branches end here, so the loading started by the phone click is always hidden
            // once a result arrives.
            hideLoading()

        })
        // Each error shows its errorMessage in a dismiss-only dialog and hides the loading
        // indicator, matching the result observer.
        viewModel.errorData.observe(this, androidx.lifecycle.Observer {
            val dialog = CommonAlertDialog(this@ServiceCenterActivity)
            dialog.setMessageText(it.errorMessage)
            dialog.setSingleListener({ dialog -> dialog.cancel() })
            dialog.show()
            hideLoading()

        })
    }

    override fun onResume() {
        super.onResume()
        // Values from 1 to 99 show the count itself, so 5 shows "5". Values above 99, and 0 or
        // below, each set their own fixed text.
        if (!isInitChat) {
            KfStartHelper.getInstance(this, notifyIntent).getUnReadCount(object : KfStartHelper.OnUnReadCountListener {
                override fun onUnReadCount(count: Int) {
                    if (count in 1..99) {
                        binding.btOnlineService.text = "$count"
                    } else if (count > 99) {
                        binding.btOnlineService.text = ""
                    } else {
                        binding.btOnlineService.text = ""
                    }
                }
            })
        } else {
            // Clearing the flag means only the first resume after an auto-started chat skips the
            // unread query; later resumes query again.
            isInitChat = false
        }
    }
}
