/*
 * Holds one message's title, top title, content, type, creation time, uuid and showDetail flag.
 */
package com.fentera.travelclient.common.data

data class MyMessageData(
    val content: String,
    val createTime: Long,
    val messageType: String,
    val title: String,
    val topTitle: String,
    val uuid: String,
    val showDetail: Boolean
)
