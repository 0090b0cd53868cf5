/*
 * Holds an access token and a refresh token, both mutable with defaults.
 */
package com.fentera.travelclient.common.data

data class LoginData(
    var accessToken: String = "",
    var refreshToken: String = ""
)
