/*
 * Carries one notice as an immutable value; content, url and imgUrl are nullable, so readers must
 * check them before use.
 */
package com.fentera.travelclient.common.data

data class NoticeData(val campus: String,
                      val content: String?,
                      val expireTime: Long,
                      val timestamp: Long,
                      val url: String?,
                      val imgUrl: String?,
                      val user: String,
                      val userMessageRemindTypes: List<String>,
                      val userMessageType: String,)
