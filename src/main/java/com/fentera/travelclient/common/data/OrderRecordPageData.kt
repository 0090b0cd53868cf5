/*
 * One page of OrderRecordItemData; nextPageToken, unlike data, may be null.
 */
package com.fentera.travelclient.common.data

data class OrderRecordPageData(
    val data: List<OrderRecordItemData>,
    val nextPageToken: String?,
)
