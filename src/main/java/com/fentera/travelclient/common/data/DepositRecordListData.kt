/*
 * Describes one deposit log entry, keeping the amount as a string and the timestamp as a Long.
 */
package com.fentera.travelclient.common.data

data class DepositRecordListData(
    val campus: String,
    val deposit: String,
    val member: String,
    val payMethod: String,
    val remark: String,
    val timestamp: Long,
    val user: String,
    val userLogMemberType: String,
    val userLogType: String
)
