/*
 * Wraps one page of order records with page, pageSize and totalSize.
 */
package com.fentera.travelclient.common.data

data class RecordData(
    val data: List<OrderRecordData>,
    val page: Int,
    val pageSize: Int,
    val totalSize: Int,
)
