/*
 * Gathers the Intent extra names the payment screen reads, so sender and receiver spell each key
 * the same way.
 */
package com.fentera.travelclient.pay

/**
 * 支付页面参数
 */
object IntentKeys {
    const val payType = "payType"
    const val amount = "amount"
    const val orderNo = "orderNo"
    const val discountType = "discountType"
    const val discountId = "discountId"
    const val balanceAmount = "balanceAmount"
    const val thirdPartyAmount = "thirdPartyAmount"
    const val vipType = "vipType"
    const val extraInfo = "extraInfo"
}
