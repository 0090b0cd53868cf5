/*
 * Holds public codes from -2003 to -2000, each naming a prerequisite the user lacks.
 */
package com.fentera.travelclient.common.enums

enum class UserErrorCode(val code : Int){
    // 用户需要交纳押金
    USER_NEED_DEPOSIT(-2001),

    // 用户需要认证
    USER_NEED_CERTIFICATE(-2000),

    // 用户无校区信息
    USER_NEED_CAMPUS(-2002),

    // 用户无电话号码
    USER_NEED_PHONE(-2003),
}
