package com.fentera.travelclient.common.event

/**
 * @note: 会话过期
 */

class LoginExpiredEvent
