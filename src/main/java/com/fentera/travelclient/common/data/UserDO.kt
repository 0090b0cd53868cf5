/*
 * Immutable user record that implements Serializable, so the whole object can go through Java
 * serialization.
 */
package com.fentera.travelclient.common.data

import java.io.Serializable

/**
 * Only campus is nullable, so every other field must be supplied as non-null when constructed.
 */
data class UserDO(
    val uuid: String ,
    val auth: String,
    //1代表微信 2zfb
    val authType: Int,
    val authed: Boolean,
    val campus: String?,
    val createTime: Long,
    val creditScore: Int,
    val deleted: Boolean,
    val experience: Int,
    val idcard: String,
    val innerUser: Boolean,
    val integration: Int,
    val modifyTime: Long,
    val name: String,
    val openid: String,
    val phone: String,
    val remark: String,
    val status: Int
): Serializable {

}
