/*
 * Holds one page of deposit records plus its paging counts.
 */
package com.fentera.travelclient.common.data

data class DepositRecordData(
    val data: MutableList<DepositRecordListData>,
    val page: Int,
    val pageSize: Int,
    val totalSize: Int
)
