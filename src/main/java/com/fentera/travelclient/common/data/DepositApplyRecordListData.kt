/*
 * Holds a mutable list of deposit application records in one wrapper.
 */
package com.fentera.travelclient.common.data

data class DepositApplyRecordListData(
    val list: MutableList<DepositApplyRecordData>
)
