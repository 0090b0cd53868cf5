/*
 * Receives WeChat SDK callbacks after a payment. It creates an IWXAPI with App.WX_APP_ID and
 * passes both the launching intent and any later intent to handleIntent. In onResp it logs the
 * response, posts the errCode as a StatusCode on RxBus for whatever code is waiting for the
 * payment result, and then finishes.
 */
package com.fentera.travelclient.lemon.wxapi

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

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler{
	
	private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxpay_entry)
        api = WXAPIFactory.createWXAPI(this, App.WX_APP_ID)

        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent updates getIntent to the newest intent before the SDK handles it.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * Requests from WeChat are ignored; only responses lead to an action.
     */
    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp) {
        Logger.instance.logDebug("" + resp.type + " errorCode :" + resp.errCode + " str:" + resp.errStr)
        RxBus.getInstance().post(StatusCode(resp.errCode))
        finish()
    }
}
