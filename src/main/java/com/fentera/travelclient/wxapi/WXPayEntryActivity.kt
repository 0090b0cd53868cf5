/*
 * Receives WeChat SDK payment results, logs them, posts the error code on RxBus as a StatusCode
 * event and then closes the activity. The IWXAPI is created in onCreate and used again in
 * onNewIntent, so a result delivered to an already running instance is handled the same way.
 * Requests from WeChat are ignored.
 */
package com.fentera.travelclient.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fentera.baselibrary.bus.Logger
import com.fentera.baselibrary.bus.RxBus
import com.fentera.travelclient.App
import com.fentera.travelclient.R
import com.fentera.travelclient.common.event.StatusCode
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {


    private lateinit var api: IWXAPI
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxpay_entry)
        api = WXAPIFactory.createWXAPI(this, App.WX_APP_ID)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls return the new one.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    //0 支付成功；-1：错误；-2：用户取消
    override fun onResp(resp: BaseResp) {
        Logger.instance.logDebug("微信返回错误码 exampleco：baseresp.getType = ${resp.type} errorCode :${resp.errCode} str:${resp.errStr}")


        val statusCode = StatusCode(resp.errCode)
        RxBus.getInstance().post(statusCode)
        finish()
    }


}
