/*
 * Describes one message entry: content, url, user, campus, Long time values, a message type and
 * its reminder types.
 */
package com.fentera.travelclient.common.data

data class MessageListData(
    val campus: String,
    val content: String,
    val expireTime: Long,
    val timestamp: Long,
    val url: String,
    val user: String,
    val userMessageRemindTypes: List<String>,
    val userMessageType: String
)
