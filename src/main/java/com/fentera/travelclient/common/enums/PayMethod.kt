/*
 * Lists the payment methods, each with a private code from 0 to 3.
 */
package com.fentera.travelclient.common.enums

enum class PayMethod(private val code: Int) {
    BALANCE(0),
    ZHIFUBAO(1),
    WEIXIN(2),
    WX_XCX(3)
}
