/*
 * Drives phone login: requesting an SMS code, logging in with phone and code, and a token-based
 * fast login. Each call runs its request on the IO dispatcher, unwraps the payload with getData,
 * then publishes results to LiveData fields for the UI. Successful logins write tokens into
 * UserSession before setting loggedIn, and failures arrive as ApiException on smsError or
 * loginError.
 */
package com.fentera.travelclient.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.awaitResponse
import com.fentera.travelclient.common.base.launch
import com.fentera.travelclient.common.getData
import com.fentera.travelclient.common.user.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel:BaseViewModel() {

    val smsCode = MutableLiveData<String>()
    val smsError = MutableLiveData<ApiException>()
    val loggedIn = MutableLiveData<Boolean>()
    val loginError = MutableLiveData<ApiException>()

    fun sendSms(phone:String)=launch({
        val sms = withContext(Dispatchers.IO) {
            val res = ApiClient.getService().sendRegisterSms(phone).awaitResponse()
            res.getData()
        }
        // Runs after withContext returns, back on the launching context, so the LiveData is set
        // off the IO thread.
        smsCode.value =  sms
    },{
        // SMS failures go to smsError, not loginError.
        smsError.value = it
    })

    fun login(phone:String,code:String)= launch({
        val loginData = withContext(Dispatchers.IO) {
            val res = ApiClient.getService().loginWithPhone(phone, code).awaitResponse()
            res.getData()
        }
        // A null payload or missing token is stored as an empty string.
        UserSession.accessToken = loginData?.accessToken?:""
        UserSession.refreshToken = loginData?.refreshToken?:""
        UserSession.isLogin = true
        // Set last, so observers reacting to loggedIn already see the stored tokens.
        loggedIn.value = true

    },{
        loginError.value = it
    })

    fun fastLogin(token:String) = viewModelScope.launch {
        // Only ApiException is caught and posted to loginError; any other exception escapes this
        // coroutine.
        try {
            val loginData = withContext(Dispatchers.IO) {
                val res = ApiClient.getService().loginWithShanyan(token).awaitResponse()
                res.getData()
            }
            UserSession.accessToken = loginData?.accessToken?:""
            UserSession.refreshToken = loginData?.refreshToken?:""
            UserSession.isLogin = true
            // viewModelScope runs on the main thread, so setting value directly is allowed here.
            loggedIn.value = true
        } catch (e:ApiException){
            loginError.value = e
        }
    }
}
