/*
 * Wraps a list of MessageListData entries under a single data field.
 */
package com.fentera.travelclient.common.data

data class MessageData(
    val data: List<MessageListData>
)
