/*
 * Launches Alipay and WeChat Pay for a payload issued by the server. The Alipay call returns its
 * result map to the caller. The WeChat path decodes a Base64 JSON payload into a PayReq and sends
 * it, returning nothing.
 */
package com.fentera.travelclient.pay

import android.app.Activity
import android.util.Base64
import com.alipay.sdk.app.PayTask
import com.fentera.travelclient.App
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * 支付宝 & 微信支付
 */
class PayLauncher {
    fun payWithAlipay(
            activity: Activity,
            orderInfo: String
    ): Map<String, String> {
        val alipay = PayTask(activity)
        return alipay.payV2(orderInfo, true)
    }

    fun payWithWechat(
            activity: Activity,
            encodedPayReq: String
    ) {
        // A new API instance is created and registered with App.WX_APP_ID on every call.
        val api: IWXAPI = WXAPIFactory.createWXAPI(activity, null)
        api.registerApp(App.WX_APP_ID)
        // 微信支付
        val decodeString = Base64.decode(encodedPayReq, Base64.DEFAULT)
        val data = String(
                decodeString,
                Charsets.UTF_8
        )
        // Invalid JSON throws here. Absent keys become empty strings through optString, and the
        // request is still sent.
        val jsonObject = JSONObject(data)
        val payReq = PayReq()
        payReq.appId = jsonObject.optString("appid")
        payReq.partnerId = jsonObject.optString("partnerid")
        payReq.prepayId = jsonObject.optString("prepayid")
        payReq.nonceStr = (jsonObject.optString("noncestr"))
        payReq.timeStamp = (jsonObject.optString("timestamp"))
        payReq.packageValue = (jsonObject.optString("package"))
        payReq.sign = (jsonObject.optString("sign"))
        api.sendReq(payReq)
    }
}
