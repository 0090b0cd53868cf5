/*
 * Pairs each payment item with a private numeric code, from 1 to 5, and a display label.
 */
package com.fentera.travelclient.common.enums

enum class PayItemType(private val code:Int,val label : String) {
    DEPOSIT(1, "支付押金"),
    RECHARGE(2, "余额充值"),
    PAYMENT_ORDER(3, "支付订单"),
    MONTHLY_CARD(4,"购买月卡"),
    VIP(5,"购买VIP")
}
