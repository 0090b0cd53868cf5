/*
 * Lists the two refund routes, each with a private code and a label.
 */
package com.fentera.travelclient.common.enums

enum class RefundType(private val code: Int,val label : String) {
    //1   原路退还
    AUTO(1, "原路退还"),

    //2   人工转账
    MEMBER(2,"人工转账")
    ;

}
