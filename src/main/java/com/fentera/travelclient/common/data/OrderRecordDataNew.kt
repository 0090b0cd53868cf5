package com.fentera.travelclient.common.data

/**
 * nextPageToken may be null. data is a non-null list that may be empty.
 */
data class OrderRecordDataNew(
    val data: List<OrderRecordNew>,
    val nextPageToken: String?,
)
