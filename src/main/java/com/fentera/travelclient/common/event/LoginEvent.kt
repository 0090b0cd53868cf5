package com.fentera.travelclient.common.event

/**
 * @note: 登录成功
 */
class LoginEvent
